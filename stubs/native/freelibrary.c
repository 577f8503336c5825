/*
 * freelibrary: plain stand-in for the operator's closed calling engine (a server-side
 * system not rebuilt here). It implements the native methods of com.component.Ckslibrary
 * just enough to drive the app: it logs every call on stderr and answers through the
 * object's own callback methods, on the calling thread. No network, no SIP, no crypto.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define FN(name) JNICALL Java_com_component_Ckslibrary_##name
#define S(p) ((p) ? (p) : "null")
#define LOOPBACK_INT 0x7F000001        /* 127.0.0.1 as DeviceInfo.intToIp reads it */
#define LOOPBACK_LONG 0x0100007FLL     /* 127.0.0.1 as DeviceInfo.longToIp reads it */
#define NO_INTERNET "No Internet Connection"

/* Kept state, shared with the audio thread (SendRtp). */
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char *user, *pass;
static jlong auth_time, server1, server2;
static int lost, muted, held;

static void trace(const char *fmt, ...)
{
    va_list ap;
    va_start(ap, fmt);
    fputs("freelibrary: ", stderr);
    vfprintf(stderr, fmt, ap);
    fputc('\n', stderr);
    fflush(stderr);
    va_end(ap);
}

/* malloc'd copy of a Java string, NULL for null. */
static char *copy_str(JNIEnv *env, jstring s)
{
    const char *c;
    char *r;
    if (!s || !(c = (*env)->GetStringUTFChars(env, s, NULL))) return NULL;
    r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

/* Calls a void callback on thiz; nonzero if it is missing or threw. */
static int call(JNIEnv *env, jobject thiz, const char *name, const char *sig, ...)
{
    va_list ap;
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID m = (*env)->GetMethodID(env, cls, name, sig);
    (*env)->DeleteLocalRef(env, cls);
    if (!m) return -1;
    va_start(ap, sig);
    (*env)->CallVoidMethodV(env, thiz, m, ap);
    va_end(ap);
    return (*env)->ExceptionCheck(env) ? -1 : 0;
}

static int call_str(JNIEnv *env, jobject thiz, const char *name, jstring s)
{
    return call(env, thiz, name, "(Ljava/lang/String;)V", s);
}

static int state(JNIEnv *env, jobject thiz, int id, const char *text)
{
    jstring s = (*env)->NewStringUTF(env, text);
    int r = call(env, thiz, "UpdateDialerState", "(ILjava/lang/String;I)V",
                 (jint)id, s, (jint)strlen(text));
    (*env)->DeleteLocalRef(env, s);
    return r;
}

/* java.lang.System.getProperty(name), NULL when unset. */
static jstring sysprop(JNIEnv *env, const char *name)
{
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID m = (*env)->GetStaticMethodID(env, sys, "getProperty",
                                            "(Ljava/lang/String;)Ljava/lang/String;");
    jstring k = (*env)->NewStringUTF(env, name);
    jstring v = (*env)->CallStaticObjectMethod(env, sys, m, k);
    if ((*env)->ExceptionCheck(env)) {          /* treat a failing lookup as unset */
        (*env)->ExceptionClear(env);
        v = NULL;
    }
    (*env)->DeleteLocalRef(env, k);
    (*env)->DeleteLocalRef(env, sys);
    return v;
}

/* System property as a Java string, "" when unset. */
static jstring sysprop_or_empty(JNIEnv *env, const char *name)
{
    jstring v = sysprop(env, name);
    return v ? v : (*env)->NewStringUTF(env, "");
}

/* Logs name(<string>). */
static void log_str(JNIEnv *env, const char *name, jstring s)
{
    char *c = copy_str(env, s);
    trace("%s(%s)", name, S(c));
    free(c);
}

JNIEXPORT void FN(init)(JNIEnv *env, jobject thiz) { trace("init()"); }

JNIEXPORT void FN(setCredentials)(JNIEnv *env, jobject thiz, jint type, jstring username,
        jstring password, jstring realm, jstring userDomain, jstring proxyDomain,
        jstring callIdentity, jstring sipAuthname, jint isSipProxy, jstring earlyIp,
        jstring userAgent, jstring userPhone, jint localPort, jlong timeConnection,
        jint retryTimes, jint regExpiration, jstring amr)
{
    jstring js[11] = { username, password, realm, userDomain, proxyDomain, callIdentity,
                       sipAuthname, earlyIp, userAgent, userPhone, amr };
    char *c[11];
    int i;

    for (i = 0; i < 11; i++) c[i] = copy_str(env, js[i]);
    /* earlyIp carries the account username, userAgent its password. */
    trace("setCredentials(%d, %s, %s, %s, %s, %s, %s, %s, %d, %s, %s, %s, %d, %lld, %d, %d, %s)",
          type, S(c[0]), S(c[1]), S(c[2]), S(c[3]), S(c[4]), S(c[5]), S(c[6]), isSipProxy,
          S(c[7]), S(c[8]), S(c[9]), localPort, (long long)timeConnection,
          retryTimes, regExpiration, S(c[10]));

    pthread_mutex_lock(&lock);
    free(user);
    free(pass);
    user = c[7];
    pass = c[8];
    c[7] = c[8] = NULL;
    auth_time = timeConnection;
    pthread_mutex_unlock(&lock);

    for (i = 0; i < 11; i++) free(c[i]);
}

JNIEXPORT void FN(setServerSettings)(JNIEnv *env, jobject thiz, jlong a, jlong b)
{
    trace("setServerSettings(%lld, %lld)", (long long)a, (long long)b);
    pthread_mutex_lock(&lock);
    server1 = a;
    server2 = b;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void FN(setPlatinumAuthserverDomain)(JNIEnv *env, jobject thiz, jstring a, jstring b)
{
    char *ca = copy_str(env, a), *cb = copy_str(env, b);
    trace("setPlatinumAuthserverDomain(%s, %s)", S(ca), S(cb));
    free(ca);
    free(cb);
}

JNIEXPORT void FN(setPlatinumOpcode)(JNIEnv *env, jobject thiz, jint v) { trace("setPlatinumOpcode(%d)", v); }
JNIEXPORT void FN(SetPingIntervalTime)(JNIEnv *env, jobject thiz, jint v) { trace("SetPingIntervalTime(%d)", v); }
JNIEXPORT void FN(SetLocalSocketPort)(JNIEnv *env, jobject thiz, jint v) { trace("SetLocalSocketPort(%d)", v); }
JNIEXPORT void FN(SendDtmfSipInfo)(JNIEnv *env, jobject thiz, jint v) { trace("SendDtmfSipInfo(%d)", v); }
JNIEXPORT void FN(SendDtmf)(JNIEnv *env, jobject thiz, jint v) { trace("SendDtmf(%d)", v); }
JNIEXPORT void FN(useCustomAuth)(JNIEnv *env, jobject thiz, jboolean v) { trace("useCustomAuth(%d)", v); }
JNIEXPORT void FN(doAuthentication)(JNIEnv *env, jobject thiz) { trace("doAuthentication()"); }
JNIEXPORT void FN(connectVpn)(JNIEnv *env, jobject thiz) { trace("connectVpn()"); }
JNIEXPORT void FN(RequestBalance)(JNIEnv *env, jobject thiz) { trace("RequestBalance()"); }
JNIEXPORT void FN(SendBusy)(JNIEnv *env, jobject thiz) { trace("SendBusy()"); }
JNIEXPORT void FN(balanceURLRequestTimeout)(JNIEnv *env, jobject thiz) { trace("balanceURLRequestTimeout()"); }
JNIEXPORT void FN(onExit)(JNIEnv *env, jobject thiz) { trace("onExit()"); }

JNIEXPORT void FN(setCustomAuth)(JNIEnv *env, jobject thiz, jstring pushid, jboolean v)
{
    char *c = copy_str(env, pushid);
    trace("setCustomAuth(%s, %d)", S(c), v);
    free(c);
}

JNIEXPORT void FN(sendAuthCSUM)(JNIEnv *env, jobject thiz, jint type, jint sum, jstring resp)
{
    char *c = copy_str(env, resp);
    trace("sendAuthCSUM(%d, %d, %s)", type, sum, S(c));
    free(c);
}

JNIEXPORT void FN(setCachedAttributes)(JNIEnv *env, jobject thiz, jstring userName,
        jint bandwidth, jint minRtp, jint minVoip, jint maxRtp, jint maxVoip,
        jboolean realm, jboolean nickname, jboolean password, jboolean amr)
{
    char *c = copy_str(env, userName);
    trace("setCachedAttributes(%s, %d, %d, %d, %d, %d, %d, %d, %d, %d)", S(c), bandwidth,
          minRtp, minVoip, maxRtp, maxVoip, realm, nickname, password, amr);
    free(c);
}

static int new_auth_settings(JNIEnv *env, jobject thiz)
{
    struct timespec ts;
    jstring host, bal, name, ivr, footer;
    jbyteArray extra;
    int r;

    clock_gettime(CLOCK_REALTIME, &ts);
    bal = sysprop(env, "dialer.balance");
    host = (*env)->NewStringUTF(env, "127.0.0.1");
    name = sysprop_or_empty(env, "dialer.name");
    ivr = sysprop_or_empty(env, "dialer.ivr");
    footer = sysprop_or_empty(env, "dialer.footer");
    extra = (*env)->NewByteArray(env, 0);
    r = call(env, thiz, "usingNewAuthSettings",
             "(Ljava/lang/String;IIIIIZZZZZZLjava/lang/String;Ljava/lang/String;Ljava/lang/String;JI[B)V",
             host, (jint)5060, (jint)LOOPBACK_INT, (jint)5061, (jint)LOOPBACK_INT, (jint)5062,
             JNI_FALSE, JNI_FALSE, JNI_FALSE, JNI_FALSE, JNI_FALSE, bal ? JNI_TRUE : JNI_FALSE,
             name, ivr, footer, (jlong)ts.tv_sec * 1000 + ts.tv_nsec / 1000000, (jint)0, extra);
    (*env)->DeleteLocalRef(env, host);
    (*env)->DeleteLocalRef(env, bal);
    (*env)->DeleteLocalRef(env, name);
    (*env)->DeleteLocalRef(env, ivr);
    (*env)->DeleteLocalRef(env, footer);
    (*env)->DeleteLocalRef(env, extra);
    return r;
}

JNIEXPORT void FN(connectAuthServer)(JNIEnv *env, jobject thiz)
{
    int is_lost, has_creds;
    jlong t, s1, s2;

    trace("connectAuthServer()");
    pthread_mutex_lock(&lock);
    is_lost = lost;
    has_creds = user && *user && pass && *pass;
    t = auth_time;
    s1 = server1;
    s2 = server2;
    pthread_mutex_unlock(&lock);

    if (state(env, thiz, 1, "")) return;                    /* EAuthenticating */
    if (is_lost) {
        state(env, thiz, 13, NO_INTERNET);
        return;
    }
    if (!has_creds) {
        state(env, thiz, 2, "Invalid username or password");
        return;
    }
    if (t != 0) {
        jstring e = (*env)->NewStringUTF(env, "");
        int r = call_str(env, thiz, "UseCashedAuthSettings", e);
        (*env)->DeleteLocalRef(env, e);
        if (r) return;
    } else if (new_auth_settings(env, thiz)) {
        return;
    }
    if (s1 == 0 && s2 == 0) s1 = s2 = LOOPBACK_LONG;
    if (call(env, thiz, "StoreServerAddress", "(JJ)V", s1, s2)) return;
    if (state(env, thiz, 3, "")) return;                    /* ERegistering */
    state(env, thiz, 4, "");                                /* ERegistered */
}

JNIEXPORT void FN(ConnectionLost)(JNIEnv *env, jobject thiz)
{
    trace("ConnectionLost()");
    pthread_mutex_lock(&lock);
    lost = 1;
    pthread_mutex_unlock(&lock);
    state(env, thiz, 13, NO_INTERNET);
}

JNIEXPORT void FN(ConnectionStablished)(JNIEnv *env, jobject thiz)
{
    trace("ConnectionStablished()");
    pthread_mutex_lock(&lock);
    lost = 0;
    pthread_mutex_unlock(&lock);
}

/* Calls name(String) with the system property prop, if set. */
static void answer_prop(JNIEnv *env, jobject thiz, const char *prop, const char *name)
{
    jstring v = sysprop(env, prop);
    if (v) {
        call_str(env, thiz, name, v);
        (*env)->DeleteLocalRef(env, v);
    }
}

JNIEXPORT void FN(RequestBalanceUrl)(JNIEnv *env, jobject thiz)
{
    trace("RequestBalanceUrl()");
    answer_prop(env, thiz, "dialer.balance.url", "receivedBalanceURL");
}

JNIEXPORT void FN(ConnectBalanceServer)(JNIEnv *env, jobject thiz)
{
    trace("ConnectBalanceServer()");
    answer_prop(env, thiz, "dialer.balance", "receivedBalance");
}

JNIEXPORT void FN(CallToNumber)(JNIEnv *env, jobject thiz, jstring number)
{
    log_str(env, "CallToNumber", number);
    if (state(env, thiz, 6, "")) return;                    /* ECalling */
    if (state(env, thiz, 7, "")) return;                    /* ERinging */
    state(env, thiz, 9, "");                                /* ECallEstablished */
}

JNIEXPORT void FN(CancelCall)(JNIEnv *env, jobject thiz)
{
    trace("CancelCall()");
    pthread_mutex_lock(&lock);
    muted = held = 0;                                       /* both belong to the call that ends */
    pthread_mutex_unlock(&lock);
    state(env, thiz, 4, "");
}

JNIEXPORT void FN(AcceptCall)(JNIEnv *env, jobject thiz)
{
    trace("AcceptCall()");
    state(env, thiz, 9, "");
}

JNIEXPORT void FN(SetMute)(JNIEnv *env, jobject thiz, jboolean on)
{
    trace("SetMute(%d)", on);
    pthread_mutex_lock(&lock);
    muted = on;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void FN(SetHold)(JNIEnv *env, jobject thiz, jboolean on)
{
    trace("SetHold(%d)", on);
    pthread_mutex_lock(&lock);
    held = on;
    pthread_mutex_unlock(&lock);
}

/* Loops the frame straight back through receivedRtp, unless muted or on hold. */
JNIEXPORT void FN(SendRtp)(JNIEnv *env, jobject thiz, jbyteArray data)
{
    int quiet;
    jsize n;
    jbyte *b;
    jbyteArray copy;

    pthread_mutex_lock(&lock);
    quiet = muted || held;
    pthread_mutex_unlock(&lock);
    if (quiet || !data) return;

    n = (*env)->GetArrayLength(env, data);
    if (!(copy = (*env)->NewByteArray(env, n))) return;
    if (!(b = (*env)->GetByteArrayElements(env, data, NULL))) {
        (*env)->DeleteLocalRef(env, copy);
        return;
    }
    (*env)->SetByteArrayRegion(env, copy, 0, n, b);
    (*env)->ReleaseByteArrayElements(env, data, b, JNI_ABORT);
    call(env, thiz, "receivedRtp", "([BI)V", copy, (jint)n);
    (*env)->DeleteLocalRef(env, copy);
}
