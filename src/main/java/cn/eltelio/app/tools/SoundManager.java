package cn.eltelio.app.tools;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import cn.eltelio.fx.R;

/**
 * Sounds of the coin games: short effects and the looping reel sound through a SoundPool, the
 * looping background music through a MediaPlayer. One instance for the app.
 */
public final class SoundManager {

	private static SoundManager instance;

	private final Context context;
	private final SoundPool soundPool;
	/** raw resource id → SoundPool sample id */
	private final SparseIntArray sampleIds = new SparseIntArray();
	private final SparseBooleanArray loaded = new SparseBooleanArray();
	/** sample id → loop count of a play asked for before the sample finished loading */
	private final SparseIntArray pendingPlays = new SparseIntArray();
	private int spinSampleId;
	private int spinStreamId;
	private MediaPlayer musicPlayer;
	private boolean musicPaused;

	public static synchronized SoundManager getInstance(Context context) {
		if (instance == null) {
			instance = new SoundManager(context.getApplicationContext());
		}
		return instance;
	}

	private SoundManager(Context context) {
		this.context = context;
		AudioAttributes attributes = new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_GAME)
				.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
		soundPool = new SoundPool.Builder().setMaxStreams(4).setAudioAttributes(attributes).build();
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool pool, int sampleId, int status) {
				if (status != 0) {
					return;
				}
				loaded.put(sampleId, true);
				int index = pendingPlays.indexOfKey(sampleId);
				if (index >= 0) {
					int loop = pendingPlays.valueAt(index);
					pendingPlays.removeAt(index);
					int streamId = pool.play(sampleId, 1f, 1f, 1, loop, 1f);
					if (sampleId == spinSampleId) {
						spinStreamId = streamId;
					}
				}
			}
		});
	}

	private int play(int rawRes, int loop) {
		int sampleId = sampleIds.get(rawRes);
		if (sampleId == 0) {
			sampleId = soundPool.load(context, rawRes, 1);
			sampleIds.put(rawRes, sampleId);
		}
		if (loaded.get(sampleId)) {
			return soundPool.play(sampleId, 1f, 1f, 1, loop, 1f);
		}
		pendingPlays.put(sampleId, loop);
		return 0;
	}

	/** Plays a short effect once. */
	public void playSound(int rawRes) {
		play(rawRes, 0);
	}

	/** Starts the reel sound of the slot machine, looping until stopSpin. */
	public void playSpin() {
		stopSpin();
		spinStreamId = play(R.raw.spin, -1);
		spinSampleId = sampleIds.get(R.raw.spin);
	}

	public void stopSpin() {
		if (spinSampleId != 0) {
			pendingPlays.delete(spinSampleId);
		}
		if (spinStreamId != 0) {
			soundPool.stop(spinStreamId);
			spinStreamId = 0;
		}
	}

	/** Starts a background music, looping; a music already playing is stopped first. */
	public void playMusic(int rawRes) {
		stopMusic();
		musicPlayer = MediaPlayer.create(context, rawRes);
		if (musicPlayer != null) {
			musicPlayer.setLooping(true);
			musicPlayer.start();
		}
	}

	public void pauseMusic() {
		if (musicPlayer != null && musicPlayer.isPlaying()) {
			musicPlayer.pause();
			musicPaused = true;
		}
	}

	public void resumeMusic() {
		if (musicPlayer != null && musicPaused) {
			musicPlayer.start();
			musicPaused = false;
		}
	}

	public void stopMusic() {
		if (musicPlayer != null) {
			musicPlayer.stop();
			musicPlayer.release();
			musicPlayer = null;
		}
		musicPaused = false;
	}
}
