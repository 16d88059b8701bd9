/*
 * Stand-in for the app's libvo-aacenc-jni: the JNI glue of com.rentevio.ik.media.AacEncoder on
 * VisualOn's AAC encoder (Debian's libvo-aacenc). Each encoded frame is an ADTS frame of 1024
 * samples per channel. The PCM given to encodeFrame (16-bit native order, interleaved) may hold
 * part of a frame or several; a partial frame is kept until the next call fills it. An encoded
 * frame that no longer fits into the caller's buffer is kept and written first next time.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

#include <vo-aacenc/voAAC.h>
#include <vo-aacenc/cmnMemory.h>

#define MAX_ENCODERS 16
#define SAMPLES_PER_FRAME 1024
/* 6144 bits per channel per raw frame at most, plus the 7-byte ADTS header. */
#define MAX_FRAME_BYTES(channels) (768 * (channels) + 7)

typedef struct {
    VO_AUDIO_CODECAPI api;
    VO_MEM_OPERATOR mem;
    VO_HANDLE handle;
    int frame_bytes;      /* PCM bytes of one frame */
    int max_frame;        /* room for one encoded frame */
    unsigned char *pcm;   /* pending PCM */
    int pcm_len;
    int pcm_cap;
    unsigned char *out;   /* encoded frame not yet handed out */
    int out_len;
} encoder_t;

static encoder_t *encoders[MAX_ENCODERS];
static pthread_mutex_t encoders_lock = PTHREAD_MUTEX_INITIALIZER;

static encoder_t *find_encoder(jint handle)
{
    encoder_t *enc = NULL;
    if (handle > 0 && handle <= MAX_ENCODERS) {
        pthread_mutex_lock(&encoders_lock);
        enc = encoders[handle - 1];
        pthread_mutex_unlock(&encoders_lock);
    }
    return enc;
}

static void free_encoder(encoder_t *enc)
{
    if (enc->handle != NULL) {
        enc->api.Uninit(enc->handle);
    }
    free(enc->pcm);
    free(enc->out);
    free(enc);
}

/* Returns a handle from 1, or 0 when the parameters are refused or no slot is free. */
JNIEXPORT jint JNICALL Java_com_rentevio_ik_media_AacEncoder_openEncoder(JNIEnv *env, jclass clazz,
        jint sampleRate, jint channelCount, jint bitrateInBits)
{
    VO_CODEC_INIT_USERDATA user;
    AACENC_PARAM params;
    encoder_t *enc;
    int i;

    if (channelCount < 1 || channelCount > 2) {
        return 0;
    }
    enc = calloc(1, sizeof(encoder_t));
    if (enc == NULL) {
        return 0;
    }
    enc->frame_bytes = SAMPLES_PER_FRAME * channelCount * 2;
    enc->pcm_cap = enc->frame_bytes;
    enc->pcm = malloc(enc->pcm_cap);
    enc->max_frame = MAX_FRAME_BYTES(channelCount);
    enc->out = malloc(enc->max_frame);
    if (enc->pcm == NULL || enc->out == NULL) {
        free_encoder(enc);
        return 0;
    }

    voGetAACEncAPI(&enc->api);
    enc->mem.Alloc = cmnMemAlloc;
    enc->mem.Copy = cmnMemCopy;
    enc->mem.Free = cmnMemFree;
    enc->mem.Set = cmnMemSet;
    enc->mem.Check = cmnMemCheck;
    memset(&user, 0, sizeof(user));
    user.memflag = VO_IMF_USERMEMOPERATOR;
    user.memData = &enc->mem;
    if (enc->api.Init(&enc->handle, VO_AUDIO_CodingAAC, &user) != VO_ERR_NONE) {
        enc->handle = NULL;
        free_encoder(enc);
        return 0;
    }

    memset(&params, 0, sizeof(params));
    params.sampleRate = sampleRate;
    params.bitRate = bitrateInBits;
    params.nChannels = (short) channelCount;
    params.adtsUsed = 1;
    if (enc->api.SetParam(enc->handle, VO_PID_AAC_ENCPARAM, &params) != VO_ERR_NONE) {
        free_encoder(enc);
        return 0;
    }

    pthread_mutex_lock(&encoders_lock);
    for (i = 0; i < MAX_ENCODERS && encoders[i] != NULL; i++) {
    }
    if (i < MAX_ENCODERS) {
        encoders[i] = enc;
    }
    pthread_mutex_unlock(&encoders_lock);
    if (i == MAX_ENCODERS) {
        free_encoder(enc);
        return 0;
    }
    return i + 1;
}

/* Returns the bytes written to aac (0 while a frame is still filling), or -1 on an error. */
JNIEXPORT jint JNICALL Java_com_rentevio_ik_media_AacEncoder_encodeFrame(JNIEnv *env, jclass clazz,
        jint handle, jbyteArray pcm, jbyteArray aac)
{
    encoder_t *enc = find_encoder(handle);
    jsize in_len, room;
    jint written = 0;
    int ok;

    if (enc == NULL || pcm == NULL || aac == NULL) {
        return -1;
    }
    in_len = (*env)->GetArrayLength(env, pcm);
    room = (*env)->GetArrayLength(env, aac);

    if (enc->pcm_len + in_len > enc->pcm_cap) {
        int cap = enc->pcm_len + in_len;
        unsigned char *grown = realloc(enc->pcm, cap);
        if (grown == NULL) {
            return -1;
        }
        enc->pcm = grown;
        enc->pcm_cap = cap;
    }
    (*env)->GetByteArrayRegion(env, pcm, 0, in_len, (jbyte *) (enc->pcm + enc->pcm_len));
    enc->pcm_len += in_len;

    for (;;) {
        if (enc->out_len > 0) {
            if (enc->out_len > room - written) {
                if (written == 0) {
                    /* The caller's buffer can't hold one frame: the frame is dropped. */
                    enc->out_len = 0;
                    return -1;
                }
                break;
            }
            (*env)->SetByteArrayRegion(env, aac, written, enc->out_len, (const jbyte *) enc->out);
            written += enc->out_len;
            enc->out_len = 0;
        }
        if (enc->pcm_len < enc->frame_bytes) {
            break;
        }

        VO_CODECBUFFER input, output;
        VO_AUDIO_OUTPUTINFO info;
        memset(&input, 0, sizeof(input));
        memset(&output, 0, sizeof(output));
        memset(&info, 0, sizeof(info));
        input.Buffer = enc->pcm;
        input.Length = enc->frame_bytes;
        output.Buffer = enc->out;
        output.Length = enc->max_frame;
        ok = enc->api.SetInputData(enc->handle, &input) == VO_ERR_NONE
                && enc->api.GetOutputData(enc->handle, &output, &info) == VO_ERR_NONE;
        /* The frame's PCM is used up either way, so a failing frame is not tried again. */
        enc->pcm_len -= enc->frame_bytes;
        memmove(enc->pcm, enc->pcm + enc->frame_bytes, enc->pcm_len);
        if (!ok) {
            return -1;
        }
        enc->out_len = (int) output.Length;
    }
    return written;
}

JNIEXPORT void JNICALL Java_com_rentevio_ik_media_AacEncoder_closeEncoder(JNIEnv *env, jclass clazz,
        jint handle)
{
    encoder_t *enc = NULL;
    if (handle > 0 && handle <= MAX_ENCODERS) {
        pthread_mutex_lock(&encoders_lock);
        enc = encoders[handle - 1];
        encoders[handle - 1] = NULL;
        pthread_mutex_unlock(&encoders_lock);
    }
    if (enc != NULL) {
        free_encoder(enc);
    }
}
