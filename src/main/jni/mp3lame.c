/*
 * JNI glue for com.mivara.media.Mp3Encode (init, encode, destroy) over LAME (libmp3lame).
 * One encoder per process: init sets it up, encode turns 16-bit PCM into MP3 bytes, destroy frees it.
 */
#include <jni.h>
#include <stdlib.h>
#include <lame/lame.h>

static lame_global_flags *lame = NULL;

JNIEXPORT void JNICALL Java_com_mivara_media_Mp3Encode_init(JNIEnv *env, jobject obj, jint inChannel, jint inSamplerate, jint outBitrate)
{
	if (lame != NULL) {
		lame_close(lame);
	}
	lame = lame_init();
	lame_set_num_channels(lame, inChannel);
	lame_set_in_samplerate(lame, inSamplerate);
	lame_set_out_samplerate(lame, inSamplerate);
	lame_set_brate(lame, outBitrate);
	if (inChannel == 1) {
		lame_set_mode(lame, MONO);
	}
	lame_init_params(lame);
}

JNIEXPORT jbyteArray JNICALL Java_com_mivara_media_Mp3Encode_encode(JNIEnv *env, jobject obj, jshortArray buffer, jint read)
{
	int size = (int) (1.25 * read) + 7200;
	unsigned char *mp3buf;
	jshort *pcm;
	int n;
	jbyteArray result;

	if (lame == NULL) {
		return (*env)->NewByteArray(env, 0);
	}
	mp3buf = malloc(size);
	pcm = (*env)->GetShortArrayElements(env, buffer, NULL);
	if (lame_get_num_channels(lame) == 2) {
		/* interleaved stereo: read counts samples of both channels */
		n = lame_encode_buffer_interleaved(lame, pcm, read / 2, mp3buf, size);
	} else {
		n = lame_encode_buffer(lame, pcm, pcm, read, mp3buf, size);
	}
	(*env)->ReleaseShortArrayElements(env, buffer, pcm, JNI_ABORT);
	if (n < 0) {
		n = 0;
	}
	result = (*env)->NewByteArray(env, n);
	(*env)->SetByteArrayRegion(env, result, 0, n, (jbyte *) mp3buf);
	free(mp3buf);
	return result;
}

JNIEXPORT void JNICALL Java_com_mivara_media_Mp3Encode_destroy(JNIEnv *env, jobject obj)
{
	if (lame != NULL) {
		lame_close(lame);
		lame = NULL;
	}
}
