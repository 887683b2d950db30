/*
 * Turns 16-bit sample writes on AudioTrack into little-endian byte writes, so the byte-level
 * listeners of ShadowAudioTrack also receive audio played as shorts.
 */
package com.nortara.jzhp01md.quick;

import android.media.AudioTrack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Robolectric's AudioTrack hears byte writes only; the game plays 16-bit samples, which this
 * shadow hands to the same listeners (registered for every test in robolectric.properties).
 */
@Implements(AudioTrack.class)
public class SpeakerShadow extends ShadowAudioTrack {
	@Implementation
	protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
		// Two bytes per sample: 100 shorts become 200 bytes, and a byte write result of 200 is
		// reported back as 100 samples.
		ByteBuffer bytes = ByteBuffer.allocate(size * 2).order(ByteOrder.LITTLE_ENDIAN);
		bytes.asShortBuffer().put(data, offset, size);
		return native_write_byte(bytes.array(), 0, size * 2, format, blocking) / 2;
	}
}
