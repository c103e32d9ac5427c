/*
 * Stand-in for the game's native engine (the closed C++ library behind GameCoreLib, libgameengine.so):
 * not served by any registry here. It receives every call GameCoreLib declares and prints each one
 * as a single line; it computes nothing of the game and draws nothing.
 *
 * Line format: fields separated by TAB, the call name first, then the arguments in order.
 *   init                                   the renderer (re)initialises the engine
 *   surfaceCreated                         a GL surface/context was created
 *   resize<TAB>width<TAB>height            the surface size changed
 *   frame                                  one frame was drawn
 *   message<TAB>id<TAB>s1<TAB>s2           a queued game message (a missing string is empty)
 *   keyDown<TAB>code / keyUp<TAB>code      Android key codes
 *   touch<TAB>action<TAB>pointer<TAB>x<TAB>y  MotionEvent masked action, pointer id, pixels
 *   textInput<TAB>text                     the current text of the text input field
 *   gameShellStartSelectedGame
 *   sendCrashInfo<TAB>text
 *   onInternetConnectionStatusChanged<TAB>n   0 none, 1 wifi, 2 cellular
 *   backgroundUpdateDownloading
 * Inside string arguments TAB, CR and LF are written as the two characters \t, \r and \n, so that
 * one call is always one line.
 *
 * Each line goes to stdout and, when the environment variable GAME_ENGINE_LOG names a file, is
 * appended to that file (opened, written and closed per line, so the file may be truncated or
 * replaced between calls). Calls may come from any thread; a mutex keeps lines whole.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static pthread_mutex_t log_lock = PTHREAD_MUTEX_INITIALIZER;

/* Appends src to dst (capacity cap, always NUL-terminated), escaping TAB, CR and LF. */
static size_t append_escaped(char *dst, size_t len, size_t cap, const char *src) {
    for (; src != NULL && *src != '\0' && len + 3 < cap; ++src) {
        char c = *src;
        if (c == '\t' || c == '\n' || c == '\r') {
            dst[len++] = '\\';
            dst[len++] = (c == '\t') ? 't' : (c == '\n') ? 'n' : 'r';
        } else {
            dst[len++] = c;
        }
    }
    dst[len] = '\0';
    return len;
}

static void emit(const char *line) {
    pthread_mutex_lock(&log_lock);
    fputs(line, stdout);
    fputc('\n', stdout);
    fflush(stdout);
    const char *path = getenv("GAME_ENGINE_LOG");
    if (path != NULL && path[0] != '\0') {
        FILE *f = fopen(path, "a");
        if (f != NULL) {
            fputs(line, f);
            fputc('\n', f);
            fflush(f);
            fclose(f);
        }
    }
    pthread_mutex_unlock(&log_lock);
}

/* Builds "name<TAB>field..." from the numeric prefix (already formatted) and up to two strings. */
static void emit_with_strings(JNIEnv *env, const char *prefix, int count, jstring s1, jstring s2) {
    jstring strings[2] = { s1, s2 };
    size_t cap = strlen(prefix) + 16;
    const char *chars[2] = { NULL, NULL };
    for (int i = 0; i < count; ++i) {
        if (strings[i] != NULL) {
            chars[i] = (*env)->GetStringUTFChars(env, strings[i], NULL);
            if (chars[i] != NULL) cap += 2 * strlen(chars[i]);
        }
    }
    char *line = malloc(cap);
    if (line != NULL) {
        size_t len = strlen(prefix);
        memcpy(line, prefix, len + 1);
        for (int i = 0; i < count; ++i) {
            line[len++] = '\t';
            line[len] = '\0';
            len = append_escaped(line, len, cap, chars[i]);
        }
        emit(line);
        free(line);
    }
    for (int i = 0; i < count; ++i) {
        if (chars[i] != NULL) (*env)->ReleaseStringUTFChars(env, strings[i], chars[i]);
    }
}

#define ENGINE(name) JNICALL Java_com_quanevo_bfg_placeholder_GameCoreLib_##name

JNIEXPORT void ENGINE(init)(JNIEnv *env, jclass cls) { emit("init"); }

JNIEXPORT void ENGINE(surfaceCreated)(JNIEnv *env, jclass cls) { emit("surfaceCreated"); }

JNIEXPORT void ENGINE(resize)(JNIEnv *env, jclass cls, jint width, jint height) {
    char line[64];
    snprintf(line, sizeof line, "resize\t%d\t%d", (int) width, (int) height);
    emit(line);
}

JNIEXPORT void ENGINE(frame)(JNIEnv *env, jclass cls) { emit("frame"); }

JNIEXPORT void ENGINE(message)(JNIEnv *env, jclass cls, jint id, jstring s1, jstring s2) {
    char prefix[32];
    snprintf(prefix, sizeof prefix, "message\t%d", (int) id);
    emit_with_strings(env, prefix, 2, s1, s2);
}

JNIEXPORT void ENGINE(keyDown)(JNIEnv *env, jclass cls, jint code) {
    char line[32];
    snprintf(line, sizeof line, "keyDown\t%d", (int) code);
    emit(line);
}

JNIEXPORT void ENGINE(keyUp)(JNIEnv *env, jclass cls, jint code) {
    char line[32];
    snprintf(line, sizeof line, "keyUp\t%d", (int) code);
    emit(line);
}

JNIEXPORT void ENGINE(touch)(JNIEnv *env, jclass cls, jint action, jint pointer, jint x, jint y) {
    char line[80];
    snprintf(line, sizeof line, "touch\t%d\t%d\t%d\t%d", (int) action, (int) pointer, (int) x, (int) y);
    emit(line);
}

JNIEXPORT void ENGINE(textInput)(JNIEnv *env, jclass cls, jstring text) {
    emit_with_strings(env, "textInput", 1, text, NULL);
}

JNIEXPORT void ENGINE(gameShellStartSelectedGame)(JNIEnv *env, jclass cls) {
    emit("gameShellStartSelectedGame");
}

JNIEXPORT void ENGINE(sendCrashInfo)(JNIEnv *env, jclass cls, jstring text) {
    emit_with_strings(env, "sendCrashInfo", 1, text, NULL);
}

JNIEXPORT void ENGINE(onInternetConnectionStatusChanged)(JNIEnv *env, jclass cls, jint status) {
    char line[64];
    snprintf(line, sizeof line, "onInternetConnectionStatusChanged\t%d", (int) status);
    emit(line);
}

JNIEXPORT void ENGINE(backgroundUpdateDownloading)(JNIEnv *env, jclass cls) {
    emit("backgroundUpdateDownloading");
}
