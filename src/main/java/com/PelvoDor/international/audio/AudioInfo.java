package com.PelvoDor.international.audio;

/**
 * This class is used to define audio info, used as a param for the constructor of AudioTrackRes, it describes the properties of an audio track.
 *
 */
public class AudioInfo {

	/**
	 * Asset file name, opened from the app's assets for both streamed effects and MediaPlayer
	 * music.
	 */
	private String name;
	private int priority;
	private boolean enabled;
	private float leftVolume, rightVolume;
	/**
	 * Zero until AudioTrackCtrl.loadSounds fills it in, and only for entry 0; seek multiplies by
	 * it, so before loading a seek always lands at index 0.
	 */
	private int bytesPerMS;

	/**
	 * Shortcut that plays both channels at full volume (1.0f).
	 */
	public AudioInfo(String name, int priority, boolean enabled) {
		this(name,priority,enabled,1.0f,1.0f);
	}
	public AudioInfo(String name, int priority, boolean enabled,
			float leftVolume, float rightVolume) {
		super();
		this.name = name;
		this.priority = priority;
		this.enabled = enabled;
		this.leftVolume = leftVolume;
		this.rightVolume = rightVolume;
		this.bytesPerMS = 0;
	}


	public String getName() {
		return name;
	}
	public boolean isEnabled() {
		return enabled;
	}
	public int getPriority() {
		return priority;
	}
	public float getLeftVolume() {
		return leftVolume;
	}
	public float getRightVolume() {
		return rightVolume;
	}
	public int getBytesPerMS() {
		return bytesPerMS;
	}
	public void setBytesPerMS(int value) {
		bytesPerMS = value;
	}
}
