/*
 * g729_jni: JNI binding of com.alvitec.dialer.codecs.G729 over Debian's bcg729.
 * 10 ms frames: 80 samples at 8 kHz <-> 10 bytes. The recorder and player threads
 * share one codec, so every call is serialised by one mutex; calls while not open
 * return 0.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <bcg729/encoder.h>
#include <bcg729/decoder.h>

#define SAMPLES 80
#define BYTES 10

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static bcg729EncoderChannelContextStruct *enc;
static bcg729DecoderChannelContextStruct *dec;

static void close_channels(void)
{
    if (enc) closeBcg729EncoderChannel(enc);
    if (dec) closeBcg729DecoderChannel(dec);
    enc = NULL;
    dec = NULL;
}

JNIEXPORT jint JNICALL Java_com_alvitec_dialer_codecs_G729_open(JNIEnv *env, jobject thiz)
{
    int rc = 0;
    pthread_mutex_lock(&lock);
    close_channels();
    enc = initBcg729EncoderChannel(0);
    dec = initBcg729DecoderChannel();
    if (!enc || !dec) {
        close_channels();
        rc = -1;
    }
    pthread_mutex_unlock(&lock);
    return rc;
}

JNIEXPORT jint JNICALL Java_com_alvitec_dialer_codecs_G729_encode(JNIEnv *env, jobject thiz,
        jshortArray lin, jint offset, jbyteArray encoded, jint length)
{
    jshort in[SAMPLES];
    uint8_t out[BYTES];
    uint8_t n;
    jint written = 0;

    pthread_mutex_lock(&lock);
    if (enc && lin && encoded && offset >= 0 && length > 0) {
        jint avail = (*env)->GetArrayLength(env, lin) - offset;
        jint room = (*env)->GetArrayLength(env, encoded);
        if (length > avail) length = avail;
        for (; length >= SAMPLES && room - written >= BYTES; offset += SAMPLES, length -= SAMPLES) {
            (*env)->GetShortArrayRegion(env, lin, offset, SAMPLES, in);
            bcg729Encoder(enc, in, out, &n);
            (*env)->SetByteArrayRegion(env, encoded, written, n, (const jbyte *)out);
            written += n;
        }
    }
    pthread_mutex_unlock(&lock);
    return written;
}

JNIEXPORT jint JNICALL Java_com_alvitec_dialer_codecs_G729_decode(JNIEnv *env, jobject thiz,
        jbyteArray bytes, jshortArray lin, jint length)
{
    jbyte in[BYTES];
    jshort out[SAMPLES];
    jint pos, written = 0;

    pthread_mutex_lock(&lock);
    if (dec && bytes && lin && length > 0) {
        jint room = (*env)->GetArrayLength(env, lin);
        if (length > (*env)->GetArrayLength(env, bytes)) length = (*env)->GetArrayLength(env, bytes);
        for (pos = 0; length - pos >= BYTES && room - written >= SAMPLES; pos += BYTES) {
            (*env)->GetByteArrayRegion(env, bytes, pos, BYTES, in);
            bcg729Decoder(dec, (const uint8_t *)in, BYTES, 0, 0, 0, out);
            (*env)->SetShortArrayRegion(env, lin, written, SAMPLES, out);
            written += SAMPLES;
        }
    }
    pthread_mutex_unlock(&lock);
    return written;
}

JNIEXPORT void JNICALL Java_com_alvitec_dialer_codecs_G729_close(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&lock);
    close_channels();
    pthread_mutex_unlock(&lock);
}
