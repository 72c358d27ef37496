/*
 * Binds chat messages into RecyclerView rows, choosing a self or other layout by comparing each
 * sender's ID with the given user ID, and fills in text, timestamp, avatar with a border colour
 * from thanks counts, image, GIF or video thumbnail, voice-note controls, a static map and send
 * status. Voice notes play through one MediaPlayer field shared by all rows. A play tap runs an
 * AsyncTask that creates or reuses that player and prepares it off the main thread, then starts or
 * pauses it and drives the seek bar with a repeating Handler. audioFilePath records which
 * message's file is loaded, so binding, seeking and tapping act on the player only for that row.
 * Created players and handlers are kept in lists so ClearMediaPlayer can stop or release them, and
 * taps and long presses go to a MessageAdapterListener with the row position, except map taps,
 * which open a maps intent.
 */
package com.fendato.whoreact.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fendato.whoreact.AppController;
import com.fendato.whoreact.Config;
import com.fendato.whoreact.R;
import com.fendato.whoreact.model.AppUtility;
import com.fendato.whoreact.model.Global;
import com.fendato.whoreact.model.Message;
import com.fendato.whoreact.shape.CircleImageView;

import java.util.ArrayList;

public class ChatRoomThreadAdapter extends RecyclerView.Adapter<ChatRoomThreadAdapter.ViewHolder> {
	public ImageLoader imageLoader = AppController.getInstance().getImageLoader();
	/**
	 * View type for rows whose sender ID equals userId; every other row uses SELF + 1, which is
	 * 101.
	 */
	private int SELF = 100;
	/**
	 * Handlers created by updateSeekBar, kept so ClearMediaPlayer can cancel pending seek-bar
	 * ticks.
	 */
	private ArrayList<Handler> mHandlers=new ArrayList<>();
	/**
	 * Each MediaPlayer the play task creates is added here, so ClearMediaPlayer can reach it even
	 * after the mediaPlayer field has been set to null or replaced.
	 */
	private ArrayList<MediaPlayer> mediaPlayers=new ArrayList<>();
	private static String TAG = ChatRoomThreadAdapter.class.getSimpleName();
	private Context mContext;
	private String userId;
	private ArrayList<Message> messageArrayList;
	/**
	 * Single player shared by all rows; it is nulled on completion or when another file is chosen
	 * after a user pause, and the next play tap then builds a new one.
	 */
	private MediaPlayer mediaPlayer;
	private Activity activity;
	/**
	 * Duration in milliseconds of the loaded file, read in onPostExecute and used to turn seek-bar
	 * percent into a position.
	 */
	private int mediaFileLength;
	/**
	 * Image path of the message whose audio was last tapped; compared case-insensitively with
	 * message.getImage() to find the row that owns the player.
	 */
	private String audioFilePath="";
	/**
	 * Remaining playback time in milliseconds, lowered by 1000 on each seek-bar tick to drive the
	 * countdown text.
	 */
	int realTimeLength;
	/**
	 * One handler reused for every tick, created lazily in updateSeekBar.
	 */
	Handler durationHandler;
	/**
	 * Set when a play tap pauses the player; tells the next tap on a different file to stop and
	 * release the old player itself.
	 */
	boolean isMediaPauseByUser=false;
	private MessageAdapterListener listener;

	public ChatRoomThreadAdapter(Context mContext, ArrayList<Message> oMessages, String userId, MessageAdapterListener listener,Activity activity) {
		// The list is kept by reference, so positions and getItemCount follow later changes the
		// caller makes to it.
		this.mContext = mContext;
		this.messageArrayList = oMessages;
		this.userId = userId;
		this.listener = listener;
		this.activity=activity;
	}

	/**
	 * With true, playing players are stopped and reset but kept for reuse; paused players are left
	 * untouched. With false, every player is released (playing ones stopped first), then both lists
	 * are emptied, since released players cannot be used again.
	 */
	public void ClearMediaPlayer(boolean IsSelection)
	{
		if(IsSelection) {
			for (MediaPlayer mediaPlayer : mediaPlayers) {
				if (mediaPlayer != null) {
					// Players released by the completion listener remain in the list, and
					// isPlaying on a released player throws IllegalStateException, so each call is
					// wrapped and the failure skipped.
					try {
						if (mediaPlayer.isPlaying()) {
							mediaPlayer.stop();
							mediaPlayer.reset();
						}
					} catch (Exception ex) {

					}
				}
			}

			// Pending ticks are removed so they no longer touch the player or the seek bar.
			for (Handler handler:mHandlers)
			{
				if (handler != null) {
					handler.removeCallbacksAndMessages(null);
				}
			}
		}
		else{
			for (MediaPlayer mediaPlayer : mediaPlayers) {
				if (mediaPlayer != null) {
					try {
						if (mediaPlayer.isPlaying()) {
							mediaPlayer.stop();
						}
						// Paused players are released here too, not only playing ones.
						mediaPlayer.release();
					} catch (Exception ex) {

					}
				}
			}

			for (Handler handler:mHandlers)
			{
				if (handler != null) {
					handler.removeCallbacksAndMessages(null);
				}
			}
			mediaPlayers.clear();
			mHandlers.clear();
		}
	}

	/**
	 * Each listener reads the adapter position first and ignores positions outside the list, which
	 * happens when the row has been removed. Listeners are attached only to views the inflated
	 * layout actually contains.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder implements  View.OnLongClickListener, View.OnClickListener,View.OnTouchListener {
		public TextView textViewMessage , textViewTimeStamp ,  textViewSeekTime , textViewUserName;
		public CircleImageView profilePic;
		public ImageView mImage , btn_play_pause , btn_deleteAudio , imageViewMap , videoPlayIcon, status;
		public LinearLayout voiceLinearlayout;
		public SeekBar seekBar;
		public RelativeLayout relativeLayoutVideo;
		public ProgressBar progressBar;
		public ViewHolder(View view) {
			super(view);
			textViewMessage = (TextView) itemView.findViewById(R.id.message);
			textViewTimeStamp = (TextView) itemView.findViewById(R.id.timestamp);
			profilePic = (CircleImageView) itemView.findViewById(R.id.profilePic);
			mImage = (ImageView) itemView.findViewById(R.id.image);
			btn_play_pause = (ImageView) itemView.findViewById(R.id.imageViewPlay);
			textViewSeekTime = (TextView) itemView.findViewById(R.id.seekTime);
			seekBar = (SeekBar) itemView.findViewById(R.id.seekBar);
			seekBar.setMax(99); // It means 100% .0-99
			voiceLinearlayout=(LinearLayout) itemView.findViewById(R.id.voiceLinearlayout);
			btn_deleteAudio = (ImageView) itemView.findViewById(R.id.deleteAudio);
			textViewUserName=(TextView) itemView.findViewById(R.id.UserName);
			imageViewMap=(ImageView)itemView.findViewById(R.id.mapView);
			videoPlayIcon=(ImageView)itemView.findViewById(R.id.videoPlayIcon);
			relativeLayoutVideo=(RelativeLayout)itemView.findViewById(R.id.relativeVideo);
			progressBar=(ProgressBar)itemView.findViewById(R.id.progressBar);
			status=(ImageView)itemView.findViewById(R.id.status);
			if (mImage != null) {
				mImage.setOnClickListener(this);
				mImage.setOnLongClickListener(this);
			}
			if (profilePic != null) {
				profilePic.setOnClickListener(this);
				profilePic.setOnLongClickListener(this);
			}
			if(btn_deleteAudio!=null)
			{
				btn_deleteAudio.setOnClickListener(this);
			}
			if(textViewUserName!=null)
			{
				textViewUserName.setOnClickListener(this);
			}
			if(imageViewMap!=null) {
				imageViewMap.setOnClickListener(this);
			}
			if (btn_play_pause != null)
				btn_play_pause.setOnClickListener(this);
			if (textViewMessage != null) {
				textViewMessage.setOnLongClickListener(this);
			}
			if (voiceLinearlayout != null) {
				voiceLinearlayout.setOnLongClickListener(this);
			}

			if (seekBar != null) {
				seekBar.setOnTouchListener(this);
			}
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Always returns false, so the SeekBar still handles the touch and moves its thumb;
			// this handler only moves the player.
			int position = getAdapterPosition();
			if (position >=messageArrayList.size() || position < 0) {
				return false;
			}
			Message message = messageArrayList.get(position);
			if (mediaPlayer != null) {
				// Seeks only when the touched row holds the loaded file.
				if (audioFilePath.equalsIgnoreCase(message.getImage())) {
					SeekBar sb = (SeekBar) v;
					// Integer division comes first: a 45,300 ms file gives 453 per percent, so
					// progress 50 seeks to 22,650 ms, and 22,650 ms remain for the countdown.
					int playPositionInMillisecconds = (mediaFileLength / 100) * sb.getProgress();
					realTimeLength = mediaFileLength - playPositionInMillisecconds;
					mediaPlayer.seekTo(playPositionInMillisecconds);
				}
			}
			return false;
		}

		@Override
		public boolean onLongClick(View view) {
			// An out-of-range position still returns true, so the long press is consumed.
			int position = getAdapterPosition();
			if (position >=messageArrayList.size() || position < 0)
			{
				return true;
			}
			else {
				if (view.getId() == R.id.image) {
					listener.onRowLongClicked(position, mImage, "Image");
					view.performHapticFeedback(0);
					return true;
				} else if (view.getId() == R.id.profilePic) {
					// An avatar long press goes to onProfileLoginClicked, not onRowLongClicked,
					// and gives no haptic feedback.
					listener.onProfileLoginClicked(position);
					return true;
				} else if (view.getId() == R.id.message) {
					listener.onRowLongClicked(position, textViewMessage, "Message");
					view.performHapticFeedback(0);
					return true;
				} else if (view.getId() == R.id.voiceLinearlayout) {
					// The voice layout reports the message TextView and the type "Message", the
					// same as a long press on the text.
					listener.onRowLongClicked(position, textViewMessage, "Message");
					view.performHapticFeedback(0);
					return true;
				} else {
					listener.onRowLongClicked(getAdapterPosition(), view, "");
					view.performHapticFeedback(0);
					return true;
				}
			}
		}

		@Override
		public void onClick(View view) {
			final int position = getAdapterPosition();
			if (position >=messageArrayList.size() || position < 0)
			{
				return;
			}
			else {
				final Message oMessage = messageArrayList.get(position);
				switch (view.getId()) {
					case R.id.image:
						listener.OnImageClicked(position);
						break;
					case R.id.profilePic:
						listener.onIconClicked(position);
						break;
					case R.id.deleteAudio:
						// Stops and resets the shared player if it is playing, whichever row it
						// belongs to, before the listener deletes the audio.
						if (mediaPlayer != null) {
							if (mediaPlayer.isPlaying()) {
								mediaPlayer.stop();
								mediaPlayer.reset();
							}
						}
						listener.onAudioClick(position);
						break;
					case R.id.UserName:
						listener.onUserNameClicked(position);
						break;
					case R.id.mapView:
						LaunchMap(oMessage);
						break;
					case R.id.imageViewPlay:
						// For a different file, ClearMediaPlayer(true) stops and resets a playing
						// player so it can take a new source. A player the user paused is not
						// playing and is left as it is, so it is stopped, released and nulled
						// here, and the task builds a new one.
						if (!audioFilePath.equalsIgnoreCase(oMessage.getImage())) {
							ClearMediaPlayer(true);
							if (isMediaPauseByUser) {
								mediaPlayer.stop();
								mediaPlayer.release();
								mediaPlayer = null;
							}
						}
						// doInBackground sets the source and prepares synchronously, which may
						// block on a remote file, while onPostExecute runs on the main thread and
						// toggles playback and the UI.
						AsyncTask<String, String, String> mediaPlayerTask = new AsyncTask<String, String, String>() {

							@Override
							protected void onPreExecute() {
							}

							protected String doInBackground(String... params) {
								try {
									// A new player is built only when none exists. Its completion
									// listener is tied to the message and views of the row whose
									// tap created it: it restores the play icon, releases the
									// player, clears keep-screen-on, nulls the field, zeroes the
									// seek bar and cancels ticks.
									if (mediaPlayer == null) {
										mediaPlayer = new MediaPlayer();
										if (mediaPlayer != null) {
											mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
												@Override
												public void onCompletion(MediaPlayer player) {
													if (String.valueOf(oMessage.getUser().getUserID()).equals(userId)) {
														btn_play_pause.setImageResource(R.drawable.ic_action_play_other);
													} else {
														btn_play_pause.setImageResource(R.drawable.ic_action_play);
													}
													player.stop();
													player.release();
													activity.getWindow().clearFlags(
															WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
													);
													mediaPlayer = null;
													seekBar.setProgress(0);
													if (durationHandler != null) {
														durationHandler.removeCallbacksAndMessages(null);
													}
												}
											});
										}
										mediaPlayers.add(mediaPlayer);
									}
									// When getUrlFileExtension finds no extension, the source is
									// passed as a Uri with the context; otherwise the string path
									// is passed straight to the player.
									if (AppUtility.getUrlFileExtension(params[0]).isEmpty()) {
										mediaPlayer.setDataSource(mContext, Uri.parse(params[0]));
									} else {
										mediaPlayer.setDataSource(params[0]);
									}
									// On a repeat tap the player already holds this source and is
									// not idle, so setDataSource throws. Catching that lets
									// onPostExecute still toggle play and pause.
									mediaPlayer.prepare();
								} catch (Exception e) {
									// Any other failure resets the player to idle and returns
									// null, so onPostExecute does nothing; an
									// IllegalStateException falls through to return "".
									if (!(e instanceof IllegalStateException)) {
										mediaPlayer.reset();
										return null;
									}

								}
								return "";
							}

							@Override
							protected void onPostExecute(String result) {
								// A null result means loading failed, so the UI is left unchanged.
								if (mediaPlayer != null && result != null) {
									mediaFileLength = mediaPlayer.getDuration(); // media length in milliseconds
									// For example, a duration of 45,300 with the position at
									// 10,000 leaves 35,300 ms.
									realTimeLength = mediaFileLength - mediaPlayer.getCurrentPosition();
									// A player that is not playing is either newly prepared or
									// paused, and both cases are started here. The screen is kept
									// on only while it plays.
									if (!mediaPlayer.isPlaying()) {
										activity.getWindow().addFlags(
												WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
										);
										mediaPlayer.start();
										isMediaPauseByUser = false;
										if (String.valueOf(oMessage.getUser().getUserID()).equals(userId)) {
											btn_play_pause.setImageResource(R.drawable.ic_action_paus_other);
										} else {
											btn_play_pause.setImageResource(R.drawable.ic_action_pause);
										}
									} else {
										activity.getWindow().clearFlags(
												WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
										);
										mediaPlayer.pause();
										isMediaPauseByUser = true;
										if (String.valueOf(oMessage.getUser().getUserID()).equals(userId)) {
											btn_play_pause.setImageResource(R.drawable.ic_action_play_other);
										} else {
											btn_play_pause.setImageResource(R.drawable.ic_action_play);
										}
									}
									// Called after both start and pause; when paused it sets the
									// progress once and schedules no further ticks.
									updateSeekBar();
								}
							}
						};
						// Set before the task runs, so the next tap's comparison already sees this
						// file.
						audioFilePath = oMessage.getImage();
						mediaPlayerTask.execute(oMessage.getImage());
						break;
				}
			}
		}

		private void updateSeekBar() {
			try {
				// Progress is the percent played: 22,650 of 45,300 ms gives 0.5, which becomes 50.
				seekBar.setProgress((int) (((float) mediaPlayer.getCurrentPosition() / mediaFileLength) * 100));
				if (mediaPlayer.isPlaying()) {
					// Each tick calls updateSeekBar again, which schedules the next tick while the
					// player still plays. The chain ends on pause, or when a null or released
					// player throws, since the exception is swallowed.
					Runnable notification = new Runnable() {
                        public void run() {
							updateSeekBar();
                            realTimeLength-=1000;
                            long minutes = (realTimeLength / 1000)/ 60;
                            long seconds = (realTimeLength / 1000) % 60;
                            // Text is set after the decrement: 35,300 becomes 34,300 ms, shown as
                            // "00:34".
                            String time =  String.format("%02d:%02d", minutes, seconds);
							textViewSeekTime.setText(time);
                        }
                    };
                    // The Handler takes the looper of the calling thread; every call here comes
                    // from the main thread, through onPostExecute or a tick.
                    if(durationHandler==null) {
                        durationHandler = new Handler();
						mHandlers.add(durationHandler);
                    }
					durationHandler.postDelayed(notification, 1000);
				}
			} catch (Exception ex) {

			}
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView;
		// view type is SELF, the layout is different for both message
		if (viewType == SELF) {
			itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_self, parent, false);
		} else {
			itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_other, parent, false);
		}
		return new ViewHolder(itemView);
	}

	@Override
	public int getItemViewType(int position) {
		Message message = messageArrayList.get(position);
		// The numeric sender ID is turned into a String so it can be compared with userId.
		if (String.valueOf(message.getUser().getUserID()).equals(userId)) {
			return SELF;
		}
		return SELF + 1;
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		// Rows are recycled, so every branch below sets visibility both ways rather than relying
		// on the inflated defaults.
		final Message oMessage = messageArrayList.get(position);
		holder.textViewMessage.setText(oMessage.getMessage());
		if (oMessage.getMessage() == null || oMessage.getMessage().isEmpty() || oMessage.getMessage() == "") {
			holder.textViewMessage.setVisibility(View.GONE);
		} else {
			holder.textViewMessage.setVisibility(View.VISIBLE);
		}
		// Formatting and displaying timestamp
		final String timestamp = AppUtility.getTimeStamp(oMessage.getCreatedAt());
		holder.textViewTimeStamp.setText(timestamp);
		// Hidden by default; shown again only for the current user's own audio further down.
		holder.btn_deleteAudio.setVisibility(View.GONE);

		// The avatar uses the profile image URL if one is set, otherwise the Facebook ID inserted
		// into the Config template, otherwise a default icon.
		if (oMessage.getUser().getProfileImage() == null || oMessage.getUser().getProfileImage().trim().isEmpty()) {
			if (TextUtils.isEmpty(oMessage.getUser().getFacebookUserID())) {
				holder.profilePic.setImageResource(R.drawable.ic_perm_identity_black_48dp);
			} else {
				String _FacebookURL = Config.API_FACEBOOK_PROFILE_IMAGE;
				String _URL = _FacebookURL.replace("_UserID_", oMessage.getUser().getFacebookUserID());
				Glide.with(mContext).load(_URL)
						.diskCacheStrategy(DiskCacheStrategy.RESULT)
						.centerCrop()
						.crossFade()
						.into(holder.profilePic);
			}
		} else {
			if (mContext != null && holder.profilePic != null)
				Glide.with(mContext).load(oMessage.getUser().getProfileImage())
						.thumbnail(0.5f)
						.diskCacheStrategy(DiskCacheStrategy.RESULT)
						.centerCrop()
						.crossFade()
						.into(holder.profilePic);
		}

		//set border
		double _ThanksRatio = 100;
		// ratio = thanks / (thanks + noThanks) * 100, so 30 thanks and 10 no-thanks give 0.75,
		// which becomes 75. With no noThanks it stays 100, which also avoids dividing by zero.
		// Values of 1 or more are capped at 100.
		if (oMessage.getUser().getNoThanks() > 0) {
			_ThanksRatio = ((double) oMessage.getUser().getThanks() / ((double) oMessage.getUser().getNoThanks()
					+ oMessage.getUser().getThanks())
			);
			if (_ThanksRatio >= 1) {
				_ThanksRatio = 100;
			} else {
				_ThanksRatio *= 100;
			}
		}

		// Thresholds are checked from highest to lowest and the first match wins: green, warning,
		// orange, then red.
		if (_ThanksRatio >= Global.intGreen) {
			holder.profilePic.setBorderColor(ContextCompat.getColor(mContext, R.color.green));
		} else if (_ThanksRatio >= Global.intYellow) {
			holder.profilePic.setBorderColor(ContextCompat.getColor(mContext, R.color.color_warning));
		} else if (_ThanksRatio >= Global.intOrange) {
			holder.profilePic.setBorderColor(ContextCompat.getColor(mContext, R.color.orange));
		} else {
			holder.profilePic.setBorderColor(ContextCompat.getColor(mContext, R.color.red));
		}
		holder.videoPlayIcon.setVisibility(View.GONE);
		// If the URL has no extension, the extension is resolved from the string as a Uri through
		// the context.
		String path = AppUtility.getUrlFileExtension(oMessage.getImage());
		if (path.isEmpty()) {
			if (oMessage.getImage() != null && !oMessage.getImage().isEmpty()) {
				path = AppUtility.getFileExtension(mContext, Uri.parse(oMessage.getImage()));
			}
		}
		// GIFs, by extension or by file type "4", are cached as source data rather than as the
		// transformed result.
		if (path.equalsIgnoreCase(Global.gif) || oMessage.getFileType().equalsIgnoreCase("4")) {
			Glide.with(mContext).load(oMessage.getImage()).crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.mImage);
		} else if (path.equalsIgnoreCase(Global.mp4) || path.equalsIgnoreCase(Global.m3u8) || oMessage.getFileType().equalsIgnoreCase("2")) {
			holder.videoPlayIcon.setVisibility(View.VISIBLE);
			// An HLS URL is mapped to its first thumbnail image, so ".../clip.m3u8" loads
			// ".../clip-00001.jpg"; an mp4 URL contains no ".m3u8" and loads unchanged.
			String url = oMessage.getImage().replace(".m3u8","-00001.jpg");
			Glide.with(mContext).load(url).diskCacheStrategy(DiskCacheStrategy.RESULT).fitCenter().into(holder.mImage);
		} else {
			Glide.with(mContext).load(oMessage.getImage()).diskCacheStrategy(DiskCacheStrategy.RESULT).fitCenter().into(holder.mImage);
		}

		// This visibility choice is separate from the load above: no image hides every media view,
		// audio (by extension or file type "3") shows only the voice controls, and anything else
		// shows the image.
		if (TextUtils.isEmpty(oMessage.getImage())) {
			holder.relativeLayoutVideo.setVisibility(View.GONE);
			holder.mImage.setVisibility(View.GONE);
			holder.voiceLinearlayout.setVisibility(View.GONE);
		} else if (path.equalsIgnoreCase(Global.mp3) || path.equalsIgnoreCase(Global.m4a) || path.equalsIgnoreCase(Global.gp3) || oMessage.getFileType().equalsIgnoreCase("3")) {
			holder.voiceLinearlayout.setVisibility(View.VISIBLE);
			holder.mImage.setVisibility(View.GONE);
			holder.relativeLayoutVideo.setVisibility(View.GONE);
			if (String.valueOf(oMessage.getUser().getUserID()).equals(userId)) {
				holder.btn_deleteAudio.setVisibility(View.VISIBLE);
			}
		} else {
			holder.relativeLayoutVideo.setVisibility(View.VISIBLE);
			holder.mImage.setVisibility(View.VISIBLE);
			holder.voiceLinearlayout.setVisibility(View.GONE);
		}
		holder.textViewUserName.setText(oMessage.getUser().getFirstName() + " " + oMessage.getUser().getLastName());
		if (String.valueOf(oMessage.getUser().getUserID()).equals(userId)) {
			holder.textViewUserName.setVisibility(View.GONE);
		} else {
			holder.textViewUserName.setVisibility(View.VISIBLE);
		}
		// Coordinates of exactly 0,0 mean the message has no location.
		if (oMessage.getLongitude() == 0.0 && oMessage.getLatitude() == 0.0) {
			holder.imageViewMap.setVisibility(View.GONE);
		} else {
			String _urlGMap = Config.GoogleMapStaticURL.replace("lati_ID", String.valueOf(oMessage.getLatitude())).replace("longi_ID", String.valueOf(oMessage.getLongitude()));
			holder.imageViewMap.setVisibility(View.VISIBLE);
			Glide.with(mContext).load(_urlGMap)
					.thumbnail(0.5f)
					.diskCacheStrategy(DiskCacheStrategy.RESULT)
					.centerCrop()
					.crossFade()
					.into(holder.imageViewMap);
		}
		// Status codes: 1 shows the progress bar, 2 the check icon, 3 the clear icon; any other
		// value hides both.
		if (holder.progressBar != null) {
			holder.progressBar.setVisibility(View.GONE);
			if (oMessage.getStaus() == 1) {
				holder.progressBar.setVisibility(View.VISIBLE);
			}
		}
		if (holder.status != null) {
			holder.status.setVisibility(View.GONE);
			if (oMessage.getStaus() == 2) {
				holder.status.setVisibility(View.VISIBLE);
				holder.status.setImageResource(R.drawable.ic_action_check);
			} else if (oMessage.getStaus() == 3) {
				holder.status.setVisibility(View.VISIBLE);
				holder.status.setImageResource(R.drawable.ic_clear_black_24dp);
			}
		}
		// The countdown and play icon are reset on every bind, because the recycled view may have
		// belonged to the playing row.
		holder.textViewSeekTime.setText("00:00");
		if (String.valueOf(oMessage.getUser().getUserID()).equals(userId)) {
			holder.btn_play_pause.setImageResource(R.drawable.ic_action_play_other);
		} else {
			holder.btn_play_pause.setImageResource(R.drawable.ic_action_play);
		}
		if (holder.seekBar != null) {
			// Only the row holding the loaded file keeps its progress, and shows the pause icon
			// while it plays.
			if (!audioFilePath.equalsIgnoreCase(oMessage.getImage())) {
				// A row that is loaded but paused keeps its progress and shows the play icon.
				holder.seekBar.setProgress(0);
			} else if (isPlayerPlaying()) {
				if (String.valueOf(oMessage.getUser().getUserID()).equals(userId)) {
					holder.btn_play_pause.setImageResource(R.drawable.ic_action_paus_other);
				} else {
					holder.btn_play_pause.setImageResource(R.drawable.ic_action_pause);
				}
			}
		}
	}

	private boolean isPlayerPlaying() {
		try {
			// isPlaying throws IllegalStateException on a released player, which counts as not
			// playing.
			return mediaPlayer != null && mediaPlayer.isPlaying();
		} catch (IllegalStateException ex) {
			return false;
		}
	}

	@Override
	public int getItemCount() {
		return messageArrayList.size();
	}

	private void LaunchMap(Message oMessage) {
		// daddr is the destination of a maps directions URL, so the viewer opens directions to the
		// message's coordinates.
		String _urlGMap = "http://maps.google.com/maps?daddr=lati_ID,longi_ID".replace("lati_ID", String.valueOf(oMessage.getLatitude())).replace("longi_ID", String.valueOf(oMessage.getLongitude()));
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
				Uri.parse(_urlGMap));
		mContext.startActivity(intent);
	}

	/**
	 * Clicking on message or image of the row
	 */
	public interface MessageAdapterListener {
		/**
		 * Called on a long press of the avatar; a plain tap goes to onIconClicked.
		 */
		void onProfileLoginClicked(int position);
		void onIconClicked(int position);
		/**
		 * Called from the delete button after any playing audio has been stopped.
		 */
		void onAudioClick(int position);
		void onUserNameClicked(int position);
		/**
		 * type is "Image", "Message" or an empty string, depending on which view was pressed.
		 */
		void onRowLongClicked(int position, View view, String type);
		void OnImageClicked(int position);
	}
}
