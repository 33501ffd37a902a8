/*
 * Shows one user's profile: a header with name, counts, a follow or edit button and an optional
 * cover image, above a paged list of that user's recent stream items. The profile comes from the
 * shared profile proxy when opened for contacts, from the top of the navigation stack when it
 * holds a user profile, or from a network load keyed by an intent extra or a received push. Each
 * of these paths fills the header and then requests the first stream page. Paging uses lastUpdate
 * as a cursor: each page's first item supplies the next cursor, and scrolling to the list's end
 * asks for another page while canLoadMore is set and no request is running. Opening follower or
 * following lists pushes this profile onto the shared navigation stack so a later back press or
 * reopen can restore it.
 */
package com.briredor.snipsnapapp;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.crashlytics.android.Crashlytics;
import com.ls.model.Model;
import com.briredor.adapters.DiscoverAdapter;
import com.briredor.analytics.externalanalytics.ExternalAnalytics;
import com.briredor.analytics.persistance.utils.BrireDorUsersStateUtils;
import com.briredor.api.netops.DiscoverStreamNetworkOperation;
import com.briredor.api.updates.UpdatesService;
import com.briredor.api.webmodels.UpdateEvent;
import com.briredor.api.webmodels.UserFollow;
import com.briredor.api.webmodels.UserUnFollow;
import com.briredor.enums.FollowType;
import com.briredor.image.loader.ImageLoadObj;
import com.briredor.interfaces.OnOpenBundle;
import com.briredor.model.PushInfoProxy;
import com.briredor.model.featured.FeaturedFollowingVO;
import com.briredor.model.featured.FeaturedProxy;
import com.briredor.model.loader.ImagesLoader;
import com.briredor.model.loader.LoadDiscoverStreamTask;
import com.briredor.model.loader.LoadProfileTask;
import com.briredor.model.loader.LoginTask;
import com.briredor.model.profile.Profile;
import com.briredor.model.profile.ProfileProxy;
import com.briredor.profile.navigation.Navigation;
import com.briredor.profile.navigation.NavigationHolderProxy;
import com.briredor.profile.navigation.NavigationProfile;
import com.briredor.profile.navigation.ScreenType;
import com.briredor.signup.BrireDor;
import com.briredor.utils.Log;
import com.briredor.utils.NetworkHelper;
import com.briredor.utils.SlidingView;
import com.briredor.utils.TextUtil;
import com.briredor.view.ProfileThumbnail;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Listens to the list's touches and scrolling to drive the sliding cover header and paging, and
 * observes the application's observable for app-wide events.
 */
public class UserProfileActivity extends BaseActivity implements View.OnTouchListener, AbsListView.OnScrollListener, Observer {
	
	/**
	 * Value of EXTRA_OPEN_CONTACTS that makes init take the profile from the shared profile proxy
	 * instead of loading it.
	 */
	public static final int OPEN_CONTACTS = 1;
	public static final String EXTRA_OPEN_CONTACTS = "open_constacts";
	
	private static final String TAG = UserProfileActivity.class.getName();

	/**
	 * Set by onScroll: true while list position 0 (the header) is the first visible row; onTouch
	 * needs it together with a zero top offset before the cover may react.
	 */
	private boolean isFirstItem = true;

	public boolean isFeaturedUser;
	/**
	 * False until the first page arrives; onResult sets it, and showLoadingFooter(false) clears
	 * it, which stops further paging.
	 */
	private boolean canLoadMore;
	
	private DisplayMetrics metrics = new DisplayMetrics();
	
	private SlidingView sliedingView;
	
	private Profile profile;

	private List<FeaturedFollowingVO> activityList;

	private ListView listView;
	private View listHeader;
	private View footerView;
	
	/**
	 * Paging cursor sent with each stream request; -1 asks for the newest page, and each page's
	 * first item's cursorBefore replaces it, with -1 or 0 meaning no more pages.
	 */
	private int lastUpdate;	
	private LoadProfileTask loadProfileTask;
	private LoadDiscoverStreamTask loadFollowingTask;
	
	private ImagesLoader imageLoader;	
	private DiscoverAdapter adapter;
	
	/**
	 * Blocks a second page request while one is running, since onScroll fires many times near the
	 * list's end.
	 */
	private boolean isDownloadingMoreData;
	/**
	 * Last touch Y handled while the cover is active, so a move is forwarded only when the finger
	 * goes down.
	 */
	private float slideViewPrevY;


	private boolean isItemsLoad;
	/**
	 * Whether touches go to the sliding cover; onScroll clears it once the list leaves the header,
	 * and onTouch sets it again at the very top.
	 */
	private boolean isSlidingViewVisible=true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "user profile screen");
		isItemsLoad = false;
		canLoadMore = false;
		lastUpdate = -1;
		// Filled once here and read by getThumbmailSize.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		imageLoader = ImagesLoader.shared(this);
		listHeader = getLayoutInflater().inflate(R.layout.user_profile_screen_header, null, false);
		listView = (ListView)findViewById(android.R.id.list);
		footerView = getLayoutInflater().inflate(R.layout.progressbar_centered, null);
		// Header and footer are added before initList sets an adapter, because older ListView
		// versions reject addHeaderView and addFooterView after setAdapter.
		listView.addFooterView(footerView);
		initList();
		
		// Offline, neither the profile nor the observer is set up; only the spinner is hidden,
		// leaving the empty placeholder list.
		if (!NetworkHelper.isOnline(UserProfileActivity.this)) {
			showToastMessage("No internet connection");
			findViewById(android.R.id.progress).setVisibility(View.GONE);
		} else {
			init();
			initObserver();
		}
	}
	

	
	@Override
	protected void onResume() {
		super.onResume();
		BrireDorUsersStateUtils.addScreenViewed("User"); 

	}
	
	
	@Override
	public int getContentView() {
		return R.layout.user_profile_screen;
	}
	
	@Override
	public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
			final int totalItemCount) {
		if (firstVisibleItem==0) {
			isFirstItem=true;
		} else {
			isFirstItem=false;
			isSlidingViewVisible=false;
		}
		
		// A page is due when the list is past the header, its last row is on screen and the cursor
		// is not -1. Example: first 5, visible 6, total 11 with cursor 1234 gives 11 >= 11, so a
		// request starts; totals count header and footer rows.
		final boolean loadMore = firstVisibleItem != 0 && firstVisibleItem + visibleItemCount >= totalItemCount && (lastUpdate != -1 || lastUpdate == 0);
		if (!isDownloadingMoreData && loadMore && !isItemsLoad && canLoadMore) {
			isDownloadingMoreData =true;
			initRecentList();
		}
	}

	@Override
	public void onScrollStateChanged(final AbsListView view, final int scrollState) {
		// Relayouts the cover view when the user starts dragging the list.
		if (SCROLL_STATE_TOUCH_SCROLL == scrollState) {
			if (sliedingView!=null) {
				sliedingView.getView().requestLayout();
			}
		}
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent e) {
		boolean result = false;
		// The cover reacts only when the first child sits at the top and the header is the first
		// item; otherwise it is slid up. This listener is set only for featured users, after the
		// sliding view is built.
		if (listView.getChildCount()>0 && listView.getChildAt(0)!=null) {			
			if (listView.getChildAt(0).getTop()==0 && isFirstItem) {
				isSlidingViewVisible=true;
			} else {
				isSlidingViewVisible=false;
				sliedingView.slideUp();
			}
		}
 
		// Only a downward move is consumed, so the list does not scroll while the cover is pulled;
		// up is forwarded without consuming so the sliding view can settle, and down only records
		// Y.
		if (isSlidingViewVisible) {
			if (sliedingView==null) {				
				return result;
			}
			final float y = e.getY();
			switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:

				break;

			case MotionEvent.ACTION_UP:
				sliedingView.onTouch(v, e);
				break;

			case MotionEvent.ACTION_MOVE:
				// Screen Y grows downward: previous 300 and current 320 means a downward drag, so
				// it is forwarded and returns true.
				if (y>slideViewPrevY) {
					sliedingView.onTouch(v, e);
					result = true;
				}
				break;

			default:
				break;
			}
			slideViewPrevY = y;
		}

		return result;
	}
	
	
	private void initList() {
		listView.addHeaderView(listHeader);		
		listView.setOnScrollListener(this);
		
		// Placeholder adapter with no items and user id 0, so header and footer show before data;
		// it is a local, so the adapter field stays null until the first page builds the real one.
		final DiscoverAdapter adapter = new DiscoverAdapter(this, null, new ArrayList<FeaturedFollowingVO>(), imageLoader, 0);
		adapter.setOpenFrom(DiscoverAdapter.OPEN_FROM.PROFILE);
		listView.setAdapter(adapter);
	}

	private void initRecentList() {
		// Needs a non-null profile; refreshes the featured flag before loading.
		this.isFeaturedUser = this.profile.getIsFeatured();
		loadScreenActivity();
	}
	
	private void loadScreenActivity() {
		Log.d(TAG, "loadScreenActivity");
		// Requests the recent stream for this user after the current cursor; results are stored in
		// the featured proxy's temp list, then the screen update is posted to the main thread.
		loadFollowingTask = new LoadDiscoverStreamTask(profile.getUser_id(), DiscoverStreamNetworkOperation.DiscoveryPeriod.RECENT, lastUpdate) {
			@Override
			protected void onResult(final List<FeaturedFollowingVO> result) {
				final FeaturedProxy proxy = (FeaturedProxy) Model.instance().getProxy("featured.proxy");
				proxy.setTempList(result);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						
						// Set before the checks below so showLoadingFooter(false) can turn paging
						// off again.
						canLoadMore = true;
						if (result.size()>0) {
							FeaturedFollowingVO item = result.get(0);
							// The next request continues from the first item's cursor; -1 or 0
							// hides the footer and ends paging, as does an empty page.
							lastUpdate = item.getCursorBefore();
							if (lastUpdate==-1 || lastUpdate==0) {
								showLoadingFooter(false);
							}
						} else {
							showLoadingFooter(false);
						}
						Log.d(UserProfileActivity.TAG, "last update: " + lastUpdate);
						// The first page becomes activityList and the adapter's list; later pages,
						// including after a refresh, are appended to it.
						if (activityList==null) {
							activityList=result;
						} else {
							activityList.addAll(result);
						}
						// First page only: builds the real adapter with a bundle-opening callback,
						// swaps it in, hides the spinner and sets up the cover image again.
						if (adapter==null) {
							adapter = new DiscoverAdapter(UserProfileActivity.this, new OnOpenBundle() {
								@Override
								public void openBundle(final int theId, FeaturedFollowingVO vo) {
									openBundleByUrl(BrireDor.URL.COUPON_FROM_USER_BUNDLE + vo.getObjectId());
								}
							}, activityList, imageLoader, profile.getUser_id());
							adapter.setOpenFrom(DiscoverAdapter.OPEN_FROM.PROFILE);
							findViewById(android.R.id.progress).setVisibility(View.GONE);
							listView.setAdapter(adapter);
							listView.setVisibility(View.VISIBLE);
							initCoverImage();
						}
						adapter.notifyDataSetChanged();
						// Clearing these lets the next scroll to the end request another page.
						isItemsLoad = false;
						isDownloadingMoreData = false;
					}
				});
				
			};
			
			@Override
			protected void onError(final Exception ex) {
				super.onError(ex);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						isItemsLoad = false;
						showLoadingFooter(false);
						isDownloadingMoreData = false;
					}
				});
			};
		};
		loadFollowingTask.execute();
	}

	private void showLoadingFooter(final boolean show) {
		// The flag changes at once, while the visibility change is posted to the main thread;
		// INVISIBLE keeps the footer's space in the list.
		canLoadMore = show;
		final View loading = footerView.findViewById(R.id.loadging);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (show) {
					loading.setVisibility(View.VISIBLE);
				} else {
					loading.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
	
	private void openBundleByUrl(final String theBundleUrl) {
		Log.d(TAG, "theBundleUrl: " + theBundleUrl);
		final Intent intent = new Intent(this, BundlesActivity.class);
		intent.putExtra("extra.is.bunle.my", false);
		intent.putExtra("extra.bunle.url", theBundleUrl);
		// onActivityResult acts only on request 111, so returning from this screen changes nothing
		// here.
		startActivityForResult(intent, 122);
	}
	
	private void init() {
		final Intent intent = getIntent();
		final Bundle extra = intent.getExtras();
		if (extra!=null) {
			// getInt yields 0 for a missing key, so only an explicit 1 takes the contacts path.
			final int openContact = extra.getInt(EXTRA_OPEN_CONTACTS);
			if (openContact==OPEN_CONTACTS) {
				final ProfileProxy profileProxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
				this.profile = profileProxy.getProfile();
				// initWidgets finishes the screen when the proxy has no profile, and the stream is
				// then not requested.
				initWidgets();				
				if (profile!=null) {
					initRecentList();
				}
			} else {
				doLoadProfile();
			}
		} else {
			doLoadProfile();
		}			
	}
	
	private void initWidgets() {
		// Without a profile there is nothing to show, so the screen closes.
		if (profile==null) {
			finish();
			return;
		}
		setActionbarTitle(this.profile.getFirst_name());
		final String profileId = String.valueOf(profile.getId());
		final ProfileProxy proxyMy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
		final ToggleButton button = (ToggleButton)listHeader.findViewById(R.id.tbFollow);
		// Own profile (same user id as the signed-in user) turns the toggle into an orange Edit
		// Profile button; any other profile shows the follow toggle.
		if (profile.getUser_id()==proxyMy.getUserId()) {
			button.setText("Edit Profile");
			button.setTextOff("Edit Profile");
			button.setTextOn("Edit Profile");
			button.setTextColor(Color.parseColor("#F43705"));
			button.setBackgroundResource(R.drawable.btn_light_white);
		} else {
			button.setVisibility(View.VISIBLE);
		}
		button.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(final View v) {
				// A ToggleButton flips before onClick runs, so this is the new state: checked
				// sends a follow event, unchecked an unfollow.
				final boolean isChecked = button.isChecked();
				if (profile.getUser_id()==proxyMy.getUserId()) {
					openEditProfileScreen();
				} else {
					final UpdateEvent event;
					if (isChecked)  {
						event = new UserFollow(String.valueOf(profileId));
						ExternalAnalytics.trackFollowWithSource("user profile");
						// The result intent tells the calling screen this profile's new follow
						// state.
						setResult(RESULT_OK, createResultIntent(profile.getId(), true));
					} else {
						event = new UserUnFollow(String.valueOf(profileId));
						setResult(RESULT_OK, createResultIntent(profile.getId(), false));
					}					
					UpdatesService.getSerivce().sendUpdate(event);
				}
			}
		});
		// Only checks the button; an unfollowed profile keeps the layout's default state.
		if (profile.getIsFollowing()) {
			button.setChecked(true);
		}
		fillUserInfo(listHeader, profile);
		
		final View coupons = (View)listHeader.findViewById(R.id.profileCoupons);
		coupons.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(final View v) {
				openCoupons();
			}
		});
		final View bundles = (View)listHeader.findViewById(R.id.profileBundles);
		bundles.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(final View v) {
				openFollowers();
			}
		});
		final View stoter = (View)listHeader.findViewById(R.id.profileStores);
		stoter.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(final View v) {
				openFollowing();
			}
		});
		// Runs again when the first page arrives, so the cover and avatar are set up twice.
		initCoverImage();
	}
	
	private Intent createResultIntent(final long profileId, final boolean isFollowing) {
		final Intent intent = new Intent();
		intent.putExtra("extra.profile.id", profileId);
		intent.putExtra("extra.profile.is_following", isFollowing);
		return intent;
	}
	
	private void openEditProfileScreen() {
		final Intent intent = new Intent(this, ProfileEditActivity.class);
		startActivityForResult(intent, 111);
	}
	
	private void initCoverImage() {
		isFeaturedUser = this.profile.getIsFeatured();
		// Featured users get the cover image, status area and touch handling through a new
		// SlidingView; others have both views hidden.
		if (isFeaturedUser) {
			listView.setOnTouchListener(this);
			final View coverImage = (View)listHeader.findViewById(R.id.imageSly);
			coverImage.setVisibility(View.VISIBLE);
			final View status_holder_layout = (View)listHeader.findViewById(R.id.status_holder_layout);
			status_holder_layout.setVisibility(View.VISIBLE);
			
			final ProfileThumbnail imageViewThubmail = (ProfileThumbnail)listHeader.findViewById(R.id.imageViewThubmail);
			imageViewThubmail.setProgress(listHeader.findViewById(android.R.id.progress));
			// Skips a second download when the cover already loaded, since this method runs twice.
			if (!imageViewThubmail.isLoadedSuccessful()) {
				imageViewThubmail.setImageFromURI(profile.getCover_image_url());
			}
			sliedingView = new SlidingView(listHeader);
		} else {
			final View coverImage = (View)listHeader.findViewById(R.id.imageSly);
			coverImage.setVisibility(View.GONE);
			final View status_holder_layout = (View)listHeader.findViewById(R.id.status_holder_layout);
			status_holder_layout.setVisibility(View.GONE);
			
		}
		final ImageView imageViewAvatar = (ImageView)listHeader.findViewById(R.id.imageView3Avatar);
		final String urlAvatar = profile.getAvatar_image_url();
		if (!TextUtils.isEmpty(urlAvatar)) {
			// Avatar is loaded as a square a quarter of the system screen width; a 1080 px wide
			// screen gives 270 by 270.
			final int width = Resources.getSystem().getDisplayMetrics().widthPixels/4;
			final ImageLoadObj obj = ImageLoadObj.create(imageViewAvatar, urlAvatar, width, width);
			imageLoader.load(obj, 0);
		}	
	}
	
	private void doLoadProfile() {
        final NavigationHolderProxy proxy = (NavigationHolderProxy) Model.instance().getProxy("navigation.holder.proxy");
        // Peeks without removing: if the stack's top is a user profile entry, its stored Profile
        // is shown with no network load.
        if (!proxy.isStackEmpty()) {
            final Navigation lastOb = proxy.getLastElementWithOutRemove();
            if (lastOb.getScreenType()==ScreenType.USER_PROFILE) {                	
                    this.profile = ((NavigationProfile)lastOb.getValue()).getProfile();
                    initWidgets();
                    initRecentList();
                    return;
            }
        }
		// -1 when the caller passed no id.
		long profileId = getIntent().getLongExtra("extra.profile.id", -1);
		final PushInfoProxy pushProxy = (PushInfoProxy)Model.instance().getProxy("push.info.proxy");
		// A received push may set the title, and a PROFILE push replaces the id with its target;
		// if parsing fails the intent id is kept and the error logged, and release marks the push
		// handled.
		if (pushProxy.isPushReceived()) {
			final ScreenTypes type = pushProxy.getType();
			final String target = type.getTarget();
			final String pushTitle = type.getTitle();
			if (pushTitle!=null) {
				setActionbarTitle(pushTitle);
			}
			switch (type) {
				case PROFILE:					
					try {
						profileId = Long.parseLong(target);
					} catch (final Exception ex) {
						Crashlytics.logException(ex);
						ex.printStackTrace();
					}
					pushProxy.release();
					break; 
			}
		}
		// A null result is ignored, so the spinner stays.
		loadProfileTask = new LoadProfileTask(profileId) {
			
			@Override
			public void onResult(final Profile result) {
				Log.v(UserProfileActivity.TAG, "result : " + result);
				if (result != null) {
					onProfileResult(result);
				}
				
			}
		};
		loadProfileTask.execute();
	}
	
	private void onProfileResult(final Profile result) {
		// The task reports off the main thread, so the header and list work is posted to it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				profile = result;
				initWidgets();
				initRecentList();
			}
		});
	}
	
	private void fillUserInfo(final View theView, final Profile theProfile) {
		final TextView tvName = (TextView)theView.findViewById(R.id.tvName);
		final String name;
		// Full name only when following is mutual; otherwise TextUtil.getInitials gets "Ann Lee"
		// as one string.
		if (theProfile.getIsFollower() && theProfile.getIsFollowing()) {
			name = theProfile.getFirst_name() + " " + theProfile.getLast_name();
		} else {
			name = TextUtil.getInitials(theProfile.getFirst_name() + " " + theProfile.getLast_name());
		}
		tvName.setText(name);
		
		final TextView tvLocation = (TextView)theView.findViewById(R.id.tvLocation);
		final String location = theProfile.getLocation();
		// Empty location or bio hides its view; a later call with a value sets text but does not
		// show the view again.
		if (location.isEmpty()) {
			tvLocation.setVisibility(View.GONE);
		} else {
			tvLocation.setText(theProfile.getLocation());
		}
		
		final TextView tvDescription = (TextView)theView.findViewById(android.R.id.summary);
		final String desc = theProfile.getBio();
		if (desc.isEmpty()) {
			tvDescription.setVisibility(View.GONE);
		} else {
			tvDescription.setText(theProfile.getBio());
		}
		
		final TextView tvNumCoupons = (TextView)theView.findViewById(R.id.tvNumCoupons);
		tvNumCoupons.setText(String.valueOf(theProfile.getNum_coupons()));
		
		final TextView tvNumFollowers = (TextView)theView.findViewById(R.id.tvNumFollowers);
		tvNumFollowers.setText(String.valueOf(theProfile.getNum_followers()));
		
		final TextView tvNumFollowing = (TextView)theView.findViewById(R.id.tvNumFollowing);
		tvNumFollowing.setText(String.valueOf(theProfile.getNum_following()));
	}
	
	private void openCoupons() {
		// The id comes from the profile shown on this screen.
		final long profileId = profile.getId().longValue();
		final Intent intent = new Intent(this, ProfileCoupon.class);
		intent.putExtra("extra_user_coupon", profileId);
		startActivity(intent);
	}
	
	private void openFollowers() {
		// The profile is pushed before leaving and this screen finishes, so returning rebuilds it
		// from the stack in doLoadProfile.
		addValueToStackNavigation();
		final Intent intent = new Intent(this, MyFollowActivity.class);
		intent.putExtra("extra.follow.type", FollowType.FOLLOWERS);
		intent.putExtra("extra.profile.id", profile.getId().longValue());
		startActivity(intent);
		((NavigationHolderProxy)Model.instance().getProxy("navigation.holder.proxy")).setLastScreenType(null);
		finish();
	}
	
	private void openFollowing() {
		addValueToStackNavigation();
		final Intent intent = new Intent(this, MyFollowActivity.class);
		intent.putExtra("extra.follow.type", FollowType.FOLLOWING);
		intent.putExtra("extra.profile.id", profile.getId().longValue());
		startActivity(intent);
		((NavigationHolderProxy)Model.instance().getProxy("navigation.holder.proxy")).setLastScreenType(null);
		finish();
	}
	
	private void addValueToStackNavigation() {
		final NavigationHolderProxy proxy = (NavigationHolderProxy)Model.instance().getProxy("navigation.holder.proxy");
		final Navigation navigation = new Navigation();
		// Entry keyed by profile id, typed USER_PROFILE, carrying the whole Profile so no reload
		// is needed.
		navigation.setUserId(profile.getId());
		navigation.setScreenType(ScreenType.USER_PROFILE);
		final NavigationProfile navigationElement = new NavigationProfile();
		navigationElement.setProfile(profile);
		navigation.setValue(navigationElement);
		proxy.addItem(navigation);
	}	

	public int getThumbmailSize() {
		// A quarter of the display height measured in onCreate.
		return metrics.heightPixels/4;
	}
	
	@Override
	protected void onDestroy() {
		// Either task may be null if that load path never ran.
		if (loadFollowingTask!=null) {
			loadFollowingTask.cancel();
		}
		if (loadProfileTask!=null) {
			loadProfileTask.cancel();
		}
		// Called even when the offline path never registered the observer.
		removeObserver();
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		final NavigationHolderProxy proxy = (NavigationHolderProxy) Model.instance().getProxy("navigation.holder.proxy");
		// With an empty stack or no profile, back behaves normally; otherwise the stack's top
		// entry, peeked and not removed, decides where to go.
		if (proxy.isStackEmpty() || profile==null) {
			super.onBackPressed();
		} else {
			final Navigation navigationElememt = proxy.getLastElementWithOutRemove();
			Log.v(TAG, "screen type: " + navigationElememt.getScreenType().name());
			
			switch (navigationElememt.getScreenType()) {
				case FOLLOWERS:
					openFollowActivity(FollowType.FOLLOWERS);
					break;
				case FOLLOWING:
					openFollowActivity(FollowType.FOLLOWING);
					break;
				case USER_PROFILE:
					super.onBackPressed();
					break;
				// Any other screen type consumes the back press with no action.
				default: 
			}
		}
	}
	
	private void openFollowActivity(final FollowType type) {
		Log.d(TAG, "screen type: " + type);
		
		final NavigationHolderProxy proxy = (NavigationHolderProxy) Model.instance().getProxy("navigation.holder.proxy");
		// Records the list type in the proxy; unlike openFollowers, no profile id is sent.
		proxy.setLastScreenType(type);
		
		final Intent intent = new Intent(this, MyFollowActivity.class);
		intent.putExtra("extra.follow.type", type);
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Only 111 (edit profile) triggers work; other results, such as bundle screen 122, are
		// ignored.
		switch (requestCode) {
			case 111:
				doRefreshUserInfo();
				break;
			default:
				break;
		}
	}
	
	private void doRefreshUserInfo() {
		// After editing, reloads the signed-in user's profile, redraws the header, empties the
		// list, resets the cursor to -1 and requests the first page again.
		final LoginTask loginTask = new LoginTask() {
			
			@Override
			protected void onResult(final Profile result) {
				profile = result;
				runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						fillUserInfo(listHeader, result);
						Log.d(UserProfileActivity.TAG, "Refresh streaam");
						if (activityList!=null) {
							activityList.clear();
							adapter.notifyDataSetChanged();
						}
						lastUpdate = -1;
						loadScreenActivity();
					}
				});
			}
			
			@Override
			protected void onError(final Exception ex) {
				runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						// A failed refresh leaves the old header and list and shows the error
						// message.
						showToastMessage("Unable to update profile(" + ex.getMessage() + ")");
					}
				});
			}
		};
		loginTask.execute();
	}
	
	private void initObserver() {
		final BrireDorObservable obsevable = ((BrireDorApp) this.getApplication()).getBrireDorObservable();
		obsevable.addObserver(this);
	}
	
	protected void removeObserver() {
		final BrireDorObservable obsevable = ((BrireDorApp) this.getApplication()).getBrireDorObservable();
		obsevable.deleteObserver(this);
	}
	
	@Override
	public void update(final Observable observable, final Object data) {
		Log.d(TAG, "update value");
		// Reads the value from the application's observable rather than the data argument.
		final BrireDorObservable obsevable = ((BrireDorApp) this.getApplication()).getBrireDorObservable();
		final int value = obsevable.getValue();
		// 105: scroll the list back to the top
		if (value == 105) {
			listView.setSelection(0);
		}
	}
}
