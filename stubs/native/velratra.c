/* Stand-in for libgojni.so, the native library gomobile builds from the maker's Go package
 * "velratra" (the Go library is not in this tree): the JNI side of velratra.Velratra, loaded by
 * go.Seq. multiply gives the product (int64, wrapping as Go does); the two log functions read a
 * JSON log, an array of entries (or an object holding that array under "entries" or "logs"), and
 * answer in JSON: logsCurrentStateSummary {"entries":N,"latest":<last entry or null>},
 * logsDetailedHistory the entries as a JSON list. Their Java declarations throw nothing, so
 * text that is no such log is answered with {"error":"..."}. */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static const char *skip_ws(const char *p) {
    while (*p == ' ' || *p == '\t' || *p == '\n' || *p == '\r') p++;
    return p;
}

/* Returns the end of the JSON value starting at p, or NULL if there is none. */
static const char *value_end(const char *p, int depth) {
    if (depth > 512) return NULL;
    p = skip_ws(p);
    if (*p == '"') {
        for (p++; *p != '"'; p++) {
            if ((unsigned char) *p < 0x20) return NULL;
            if (*p == '\\' && *++p == '\0') return NULL;
        }
        return p + 1;
    }
    if (*p == '[' || *p == '{') {
        char close = *p == '[' ? ']' : '}';
        p = skip_ws(p + 1);
        if (*p == close) return p + 1;
        for (;;) {
            p = skip_ws(p);
            if (close == '}') {
                if (*p != '"' || !(p = value_end(p, depth + 1))) return NULL;
                p = skip_ws(p);
                if (*p++ != ':') return NULL;
            }
            if (!(p = value_end(p, depth + 1))) return NULL;
            p = skip_ws(p);
            if (*p == close) return p + 1;
            if (*p++ != ',') return NULL;
        }
    }
    if (!strncmp(p, "true", 4)) return p + 4;
    if (!strncmp(p, "false", 5)) return p + 5;
    if (!strncmp(p, "null", 4)) return p + 4;
    const char *start = p;
    if (*p == '-') p++;
    if (*p < '0' || *p > '9') return NULL;
    while ((*p >= '0' && *p <= '9') || *p == '.' || *p == 'e' || *p == 'E' || *p == '+' || *p == '-') p++;
    return p > start ? p : NULL;
}

/* Appends the value [p, end) to out without the white space outside strings. */
static char *append_compact(char *out, const char *p, const char *end) {
    int in_string = 0;
    for (; p < end; p++) {
        if (in_string) {
            if (*p == '\\') *out++ = *p++;
            else if (*p == '"') in_string = 0;
        } else if (*p == ' ' || *p == '\t' || *p == '\n' || *p == '\r') {
            continue;
        } else if (*p == '"') {
            in_string = 1;
        }
        *out++ = *p;
    }
    return out;
}

/* Finds the log's array of entries: the whole text, or the "entries"/"logs" member of an object. */
static const char *entries_array(const char *text) {
    const char *p = skip_ws(text), *end = value_end(p, 0);
    if (!end || *skip_ws(end)) return NULL;
    if (*p == '[') return p;
    if (*p != '{') return NULL;
    for (p = skip_ws(p + 1); *p == '"'; p = skip_ws(skip_ws(p) + 1)) {
        const char *key_end = value_end(p, 0), *val = skip_ws(skip_ws(key_end) + 1);
        size_t len = (size_t) (key_end - p);
        if (*val == '[' && ((len == 9 && !strncmp(p, "\"entries\"", 9)) || (len == 6 && !strncmp(p, "\"logs\"", 6))))
            return val;
        p = value_end(val, 0);
    }
    return NULL;
}

/* Answers for the log in text: a summary when summary != 0, else the entry list; malloc'd. */
static char *answer(const char *text, int summary) {
    const char *array = text ? entries_array(text) : NULL;
    if (!array) return strdup("{\"error\":\"log is not a JSON array of entries\"}");
    char *out = malloc(strlen(text) + 64), *o = out;
    const char *latest = NULL, *latest_end = NULL, *p = skip_ws(array + 1);
    long count = 0;
    if (!summary) *o++ = '[';
    while (*p != ']') {
        const char *end = value_end(p, 1);
        p = skip_ws(p);
        if (!summary) {
            if (count) *o++ = ',';
            o = append_compact(o, p, end);
        }
        latest = p; latest_end = end; count++;
        p = skip_ws(end);
        if (*p == ',') p = skip_ws(p + 1);
    }
    if (summary) {
        o += sprintf(o, "{\"entries\":%ld,\"latest\":", count);
        o = latest ? append_compact(o, latest, latest_end) : strcpy(o, "null") + 4;
        *o++ = '}';
    } else {
        *o++ = ']';
    }
    *o = '\0';
    return out;
}

static jstring log_call(JNIEnv *env, jstring log, int summary) {
    const char *text = log ? (*env)->GetStringUTFChars(env, log, NULL) : NULL;
    char *out = answer(text, summary);
    if (text) (*env)->ReleaseStringUTFChars(env, log, text);
    jstring result = (*env)->NewStringUTF(env, out);
    free(out);
    return result;
}

JNIEXPORT void JNICALL Java_velratra_Velratra__1init(JNIEnv *env, jclass cls) {
}

JNIEXPORT jlong JNICALL Java_velratra_Velratra_multiply(JNIEnv *env, jclass cls, jlong a, jlong b) {
    return (jlong) ((uint64_t) a * (uint64_t) b);
}

JNIEXPORT jstring JNICALL Java_velratra_Velratra_logsCurrentStateSummary(JNIEnv *env, jclass cls, jstring log) {
    return log_call(env, log, 1);
}

JNIEXPORT jstring JNICALL Java_velratra_Velratra_logsDetailedHistory(JNIEnv *env, jclass cls, jstring log) {
    return log_call(env, log, 0);
}
