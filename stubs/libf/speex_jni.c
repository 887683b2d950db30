/*
 * Stand-in for the game's native library libf.so (not available here). Only the natives of
 * f.x.speech.Speex are called from Java; they are done for real on Debian's libspeex.
 * A packet is the raw Speex bit stream of one call to encode; the 80-byte header is Speex's own,
 * with frame_size holding the encoded bytes per packet that SpeexEncoder records in it.
 */
#include <jni.h>
#include <pthread.h>
#include <string.h>
#include <speex/speex.h>
#include <speex/speex_header.h>

#define ENCODING_PCM_16BIT 2 /* android.media.AudioFormat */
#define CHANNEL_IN_MONO 16
#define MAX_FRAME 640

static pthread_mutex_t enc_lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_mutex_t dec_lock = PTHREAD_MUTEX_INITIALIZER;
static void *enc_state = NULL;
static void *dec_state = NULL;
static SpeexBits enc_bits;
static SpeexBits dec_bits;
static const SpeexMode *mode = NULL;
static int compression = 4;
static int sample_rate = 8000;
static int frame_size = 0;

static void close_states(void)
{
	pthread_mutex_lock(&enc_lock);
	if (enc_state) {
		speex_bits_destroy(&enc_bits);
		speex_encoder_destroy(enc_state);
		enc_state = NULL;
	}
	pthread_mutex_unlock(&enc_lock);
	pthread_mutex_lock(&dec_lock);
	if (dec_state) {
		speex_bits_destroy(&dec_bits);
		speex_decoder_destroy(dec_state);
		dec_state = NULL;
	}
	pthread_mutex_unlock(&dec_lock);
}

JNIEXPORT jint JNICALL Java_f_x_speech_Speex_open(JNIEnv *env, jclass cls, jint quality, jint rate)
{
	int enhance = 1;
	close_states();
	mode = rate > 16000 ? &speex_uwb_mode : (rate > 8000 ? &speex_wb_mode : &speex_nb_mode);
	compression = quality;
	pthread_mutex_lock(&enc_lock);
	enc_state = speex_encoder_init(mode);
	speex_encoder_ctl(enc_state, SPEEX_SET_QUALITY, &compression);
	speex_encoder_ctl(enc_state, SPEEX_SET_SAMPLING_RATE, &rate);
	speex_encoder_ctl(enc_state, SPEEX_GET_SAMPLING_RATE, &sample_rate);
	speex_encoder_ctl(enc_state, SPEEX_GET_FRAME_SIZE, &frame_size);
	speex_bits_init(&enc_bits);
	pthread_mutex_unlock(&enc_lock);
	pthread_mutex_lock(&dec_lock);
	dec_state = speex_decoder_init(mode);
	speex_decoder_ctl(dec_state, SPEEX_SET_SAMPLING_RATE, &sample_rate);
	speex_decoder_ctl(dec_state, SPEEX_SET_ENH, &enhance);
	speex_bits_init(&dec_bits);
	pthread_mutex_unlock(&dec_lock);
	return enc_state && dec_state ? 0 : -1;
}

JNIEXPORT void JNICALL Java_f_x_speech_Speex_close(JNIEnv *env, jclass cls)
{
	close_states();
}

JNIEXPORT jint JNICALL Java_f_x_speech_Speex_getCompression(JNIEnv *env, jclass cls)
{
	return compression;
}

JNIEXPORT jint JNICALL Java_f_x_speech_Speex_getSampleRate(JNIEnv *env, jclass cls)
{
	return sample_rate;
}

JNIEXPORT jint JNICALL Java_f_x_speech_Speex_getFrameSize(JNIEnv *env, jclass cls)
{
	return frame_size;
}

JNIEXPORT jint JNICALL Java_f_x_speech_Speex_getAudioEncoding(JNIEnv *env, jclass cls)
{
	return ENCODING_PCM_16BIT;
}

JNIEXPORT jint JNICALL Java_f_x_speech_Speex_getChannelConfig(JNIEnv *env, jclass cls)
{
	return CHANNEL_IN_MONO;
}

/* Encodes size samples of lin from offset, one Speex frame at a time (the last one padded with
 * silence), into encoded; returns the bytes written, or -1 when the library is not open. */
JNIEXPORT jint JNICALL Java_f_x_speech_Speex_encode(JNIEnv *env, jclass cls, jshortArray lin,
		jint offset, jbyteArray encoded, jint size)
{
	spx_int16_t frame[MAX_FRAME];
	jint written = -1;
	jint done;
	pthread_mutex_lock(&enc_lock);
	if (enc_state && frame_size > 0 && frame_size <= MAX_FRAME && size > 0) {
		speex_bits_reset(&enc_bits);
		for (done = 0; done < size; done += frame_size) {
			jint n = size - done < frame_size ? size - done : frame_size;
			memset(frame, 0, sizeof(frame));
			(*env)->GetShortArrayRegion(env, lin, offset + done, n, (jshort *) frame);
			speex_encode_int(enc_state, frame, &enc_bits);
		}
		{
			jint max = (*env)->GetArrayLength(env, encoded);
			char out[4096];
			if (max > (jint) sizeof(out)) {
				max = sizeof(out);
			}
			written = speex_bits_write(&enc_bits, out, max);
			(*env)->SetByteArrayRegion(env, encoded, 0, written, (jbyte *) out);
		}
	}
	pthread_mutex_unlock(&enc_lock);
	return written;
}

/* Decodes the first size bytes of encoded into lin, frame after frame while a whole byte of the
 * packet is left and lin has room; returns the samples written, or -1. */
JNIEXPORT jint JNICALL Java_f_x_speech_Speex_decode(JNIEnv *env, jclass cls, jbyteArray encoded,
		jshortArray lin, jint size)
{
	spx_int16_t frame[MAX_FRAME];
	jint total = -1;
	jint room = (*env)->GetArrayLength(env, lin);
	pthread_mutex_lock(&dec_lock);
	if (dec_state && frame_size > 0 && frame_size <= MAX_FRAME && size > 0) {
		jbyte *bytes = (*env)->GetByteArrayElements(env, encoded, NULL);
		speex_bits_read_from(&dec_bits, (char *) bytes, size);
		(*env)->ReleaseByteArrayElements(env, encoded, bytes, JNI_ABORT);
		total = 0;
		while (total + frame_size <= room) {
			if (speex_decode_int(dec_state, &dec_bits, frame) != 0) {
				break;
			}
			(*env)->SetShortArrayRegion(env, lin, total, frame_size, (jshort *) frame);
			total += frame_size;
			if (speex_bits_remaining(&dec_bits) < 8) {
				break;
			}
		}
	}
	pthread_mutex_unlock(&dec_lock);
	return total;
}

JNIEXPORT jbyteArray JNICALL Java_f_x_speech_Speex_createHeader(JNIEnv *env, jclass cls, jobject info)
{
	jclass infoClass = (*env)->GetObjectClass(env, info);
	jint rate = (*env)->CallIntMethod(env, info, (*env)->GetMethodID(env, infoClass, "getRate", "()I"));
	jint channels = (*env)->CallIntMethod(env, info, (*env)->GetMethodID(env, infoClass, "getChannels", "()I"));
	jint packet_bytes = (*env)->CallIntMethod(env, info, (*env)->GetMethodID(env, infoClass, "getFrameSize", "()I"));
	SpeexHeader header;
	int size = 0;
	char *packet;
	jbyteArray result;
	speex_init_header(&header, rate, channels, mode ? mode : &speex_nb_mode);
	header.frame_size = packet_bytes;
	header.frames_per_packet = 1;
	header.vbr = 0;
	packet = speex_header_to_packet(&header, &size);
	result = (*env)->NewByteArray(env, size);
	(*env)->SetByteArrayRegion(env, result, 0, size, (jbyte *) packet);
	speex_header_free(packet);
	return result;
}

JNIEXPORT jobject JNICALL Java_f_x_speech_Speex_parseHeaderInfo(JNIEnv *env, jclass cls, jbyteArray bytes)
{
	jint len = (*env)->GetArrayLength(env, bytes);
	jbyte *data = (*env)->GetByteArrayElements(env, bytes, NULL);
	SpeexHeader *header = speex_packet_to_header((char *) data, len);
	jobject result = NULL;
	(*env)->ReleaseByteArrayElements(env, bytes, data, JNI_ABORT);
	if (header) {
		jclass infoClass = (*env)->FindClass(env, "f/x/speech/SpeexHeaderInfo");
		jmethodID ctor = (*env)->GetMethodID(env, infoClass, "<init>", "(III)V");
		result = (*env)->NewObject(env, infoClass, ctor, header->rate, header->nb_channels, header->frame_size);
		speex_header_free(header);
	}
	return result;
}
